/*
 * High-score form and store. Built with type 0, the form shows the score and a name field; Save
 * records them and turns the same form into the score table. Built with type 1, it shows the score
 * and the table straight away. Cancel or Continue returns to the menu screen. The static part
 * keeps a Vector of "name=score" strings sorted to match a RecordStore. init loads it, qualifies
 * tests whether a score would be kept, addScore inserts and trims to maxEntries, and formatScores
 * builds the text. init must run first, since the other static methods use entries.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Info extends Form
	implements
	CommandListener {
    private Quest quest;
    private MenuCanvas returnScreen;
	private Command saveCommand = new Command(Assets.getString(Assets.strSave), Command.SCREEN, 1);
	private Command cancelCommand = new Command(Assets.getString(Assets.strCancel), Command.BACK, 1);
	private Command closeCommand = new Command(Assets.getString(Assets.strContinue), Command.BACK, 1);
	private TextField nameField;
    private int score = 0;

	public Info(Quest inst, MenuCanvas screen, String msg, int type, int s) {
		super(msg);
		quest = inst;
		returnScreen = screen;
		score = s;

		if (type == 0) {
			// Get player name
			append(new StringBuffer().append(Assets.getString(Assets.strScore)).append(score).toString());
			// The field holds at most five characters and starts with a single space.
			nameField = new TextField(Assets.getString(Assets.strName), " ", 5, TextField.ANY);
			append(nameField);
			addCommand(saveCommand);
			addCommand(cancelCommand);
		}

		if (type == 1) {
			// Show scores
			append(new
				   StringBuffer().append
				   (Assets.getString(Assets.strYourScore)).append
				   (score).
				   toString());
			append(this.formatScores());
			addCommand(closeCommand);
		}

		setCommandListener(this);

	}

	public void commandAction(Command c, Displayable d) {
		if (c == saveCommand) {
			// nameField exists only for type 0, which is the only form that carries saveCommand.
			String name = nameField.getString();
			if (name.length() >= 6) {
				name = name.substring(0, 6);
			}
			addScore(name, score);

			// Change to finished screen (scores)
			removeCommand(saveCommand);
			removeCommand(cancelCommand);
			addCommand(closeCommand);
			// Deleting index 1 before index 0 keeps the score line at index 0 while the name field
			// goes, so both items are removed.
			delete(1);
			delete(0);
			setTitle(Assets.getString(Assets.strHiscores));
			append(this.formatScores());

		}

		if (c == cancelCommand) {
		  	  quest.display.setCurrent(this.returnScreen);
		}

		if (c == closeCommand) {
			quest.display.setCurrent(this.returnScreen);
		}


	}

  //Score code

  private static RecordStore recordStore;

  private static int maxEntries;
  // max number to be saved
  private static String recordName; // name of record in RMS
  private static byte sortOrder;
  private static byte ascending;
  private static Vector entries;

  public static final byte SORT_ASC = 1;
  public static final byte SORT_DESC = 2;

  /**
   * Records are "name=score" bytes, and the text after the first '=' is parsed, so "bob=120"
   * compares as 120; text that does not parse counts as 0. The static ascending flag set by init
   * picks the direction: SORT_ASC puts lower scores first, any other value puts higher scores
   * first.
   */
  static RecordComparator scoreComparator = new RecordComparator()
  {
	// orders records by the score after '='

	public int compare(byte[] arg1, byte[] arg2)
	{
	  int f1 = 0;
	  while (f1 <= arg1.length && arg1[f1] != (byte) '=') { f1++; }
	  f1++;

	  String score1 = new String(arg1, f1, arg1.length - f1);
	  int s1 = 0;
	  try
	  {
		s1 = Integer.parseInt(score1);
	  }
	  // could not convert String to int
	  catch (NumberFormatException nfe)
	  {
		s1 = 0;
	  }

	  f1 = 0;
	  while (f1 <= arg2.length && arg2[f1] != (byte) '=') { f1++; }
	  f1++;


	  score1 = new String(arg2, f1, arg2.length - f1);
	  int s2 = 0;
	  try
	  {
		s2 = Integer.parseInt(score1);
	  }
	  // could not convert String to int
	  catch (NumberFormatException nfe)
	  {
		s2 = 0;
	  }

	  if (s1 == s2)
	  {
		return RecordComparator.EQUIVALENT;
	  }
	  if (s1 > s2)
	  {
		return ascending == SORT_ASC
			? RecordComparator.FOLLOWS : RecordComparator.PRECEDES;
	  }
	  else
	  {
		return ascending == SORT_ASC
			? RecordComparator.PRECEDES : RecordComparator.FOLLOWS;
	  }
	}
  };

  /**
   * The Vector is created before loadScores so records can be appended to it. The order byte also
   * drives scoreComparator, so it is set before loading.
   */
  public static void init(String RSname, int maxNumEntries, byte order)
  {
	recordName = RSname;
	maxEntries = maxNumEntries;
	ascending = order;
	entries = new Vector(maxNumEntries);
	loadScores();
  }

  /**
   * Once the table is full, a score qualifies only if it ties or beats some entry. With descending
   * entries 500, 300, 100, a score of 200 stops at index 2 and qualifies, while 50 runs past the
   * end and does not.
   */
  public static boolean qualifies(int s)
  {

	if (entries.size() < maxEntries)
	{
	  return true;
	}

	int i = 0;

	for (i = 0; i < entries.size(); i++)
	{
	  String entry = (String) entries.elementAt(i);
	  String num = entry.substring(entry.indexOf('=') + 1, entry.length());
	  int s2 = 0;
	  try
	  {
		s2 = Integer.parseInt(num);
	  }
	  // could not convert String to int
	  catch (NumberFormatException nfe) {}

	  if (ascending == SORT_ASC)
	  {
		if (s <= s2)
		{
		  break;
		}
	  }
	  else
	  {
		if (s >= s2)
		{
		  break;
		}
	  }
	}

	if (i >= entries.size())
	{
	  return false;
	}
	return true;

  }

  /**
   * New entries go before the first entry they tie or beat, so a new score ranks above older equal
   * ones.
   */
  public static void addScore(String n, int s)
  {
	String newEntry; // name and value of new entry

	// Exceptions in these steps are caught and ignored, and the finally block closes the store
	// either way.
	try
	{
	  int i = 0;

	  // set up new entry String
	  if (n == null)
	  {
		n = "player"; // if no name given
	  }

	  newEntry = n + "=" + s;

	  if (entries.size() == 0)
	  {
		entries.addElement(newEntry);
	  }
	  else
	  {

		for (i = 0; i < entries.size(); i++)
		{
		  String entry = (String) entries.elementAt(i);
		  String num = entry.substring(entry.indexOf('=') + 1,
			  entry.length());
		  int s2 = 0;
		  try
		  {
			s2 = Integer.parseInt(num);
		  }
		  // could not convert String to int
		  catch (NumberFormatException nfe) {}

		  if (ascending == SORT_ASC)
		  {
			if (s <= s2)
			{
			  // insert the new entry, and quit
			  entries.insertElementAt(newEntry, i);
			  break;
			}
		  }
		  else
		  {
			if (s >= s2)
			{
			  entries.insertElementAt(newEntry, i);
			  break;
			}
		  }
		}

		// if has not inserted, then it goes at the end
		if (i == entries.size())
		{
		  entries.addElement(newEntry);
		}

	  }

	  // add item to record store
	  recordStore = RecordStore.openRecordStore(recordName, true);

	  // if beyond max number, delete last entry
	  if (entries.size() > maxEntries)
	  {
		// remove last entry from vector

		String entry = (String) entries.elementAt(entries.size() - 1);
		// The dropped entry is matched to a record by its full text. Only the first matching
		// record in sorted order is deleted, so of two identical name and score pairs, one copy
		// remains.
		entries.removeElementAt(entries.size() -1);
		RecordEnumeration re =
			recordStore.enumerateRecords(null, scoreComparator, false);

		while (re.hasNextElement())
		{
		  int id = re.nextRecordId();

		  if (new String(recordStore.getRecord(id)).equals(entry))
		  {
			recordStore.deleteRecord(id);
			break;
		  }
		}
	  }

	  // add new entry to record store
	  byte[] data = newEntry.getBytes();
	  recordStore.addRecord(data, 0, data.length);
	}
	catch (Exception e) {}
	finally
	{
	  try
	  {
		recordStore.closeRecordStore();
	  }
	  catch (Exception e) {}
	}
  }

  private static void loadScores()
  {
	try
	{
	  recordStore = RecordStore.openRecordStore(recordName, true);
	  RecordEnumeration re =
		  recordStore.enumerateRecords(null, scoreComparator, false);

	  // Records arrive in comparator order, so appending them leaves the Vector sorted the same
	  // way addScore keeps it.
	  while (re.hasNextElement())
	  {

		String entry = new String(re.nextRecord());

		entries.addElement(entry);
	  }
	}
	catch (Exception e) {}
	finally
	{
	  try
	  {
		recordStore.closeRecordStore();
	  }
	  catch (Exception e) {}
	}
  }


  public static String formatScores()
  {
	StringBuffer formatted = new StringBuffer();


	for (int i = 0; i < entries.size(); i++)
	{

	  String entry = (String) entries.elementAt(i);
	  // Each line reads as rank, name, dots and score, e.g. "1. bob ... 120".
	  formatted.append(i + 1 + ". ");
	  // name part
	  formatted.append(entry.substring(0, entry.indexOf('=')));
	  formatted.append(" ... ");
	  formatted.append(entry.substring(entry.indexOf('=') + 1,
									   entry.length()));
	  formatted.append("\n");
	}
	System.gc();
	return formatted.toString();
  }




}
