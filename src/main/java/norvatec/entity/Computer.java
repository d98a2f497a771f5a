/*
 * Root of the model: a host name, OS and GUI version strings, an event flag and a list of
 * CardClass objects. GetConfiguration puts a host header over each card's own report, and the list
 * returned by GetCards is the live one.
 */
package norvatec.entity;

import java.util.ArrayList;
import java.util.ListIterator;

import norvatec.ui.SIISprintf;

public class Computer extends SiIEntity
{
    private boolean EventEnable;
    
	private ArrayList Cards;
    private String HostName = "";
    /**
     * Used as the host name by the no-argument constructor.
     */
    private static String DefaultName = "HOST";
    private String OSName = "";
    private String OSVersion = "";
    private String SIIGUIMajor = "";
    private String SIIGUIMinor = "";
    
    public Computer(String name)
    {
    	super();        
        EventEnable = true;
		Cards = new ArrayList();
        HostName = name;
    }
    
    public Computer()
    {
    	super();        
        EventEnable = true;
		Cards = new ArrayList();
        HostName = DefaultName;
    }
    
	public void AddCardOnBoard(CardClass card)
	{
		Cards.add(card);
	}
    
	public ArrayList GetCards()
	{
	    return Cards;
	}
    
    public String GetConfiguration()
    {
		ListIterator	lst;
		String CardConfig = "";
		for(lst = Cards.listIterator(); lst.hasNext(); )
        {
            CardClass c = (CardClass) lst.next();
            // Each card report is preceded by a single newline.
            CardConfig = CardConfig +'\n'+ c.GetConfiguration();
        }
        
        // The OS name sits on its own line under Name with no label, and the OS version is not
        // included.
        String fmt = "Computer Information -\n        Name    %s\n        %s"+"\n\n%s";
        return SIISprintf.sprintf(fmt, new Object[] {GetName(),  GetOSName(), CardConfig});
    }
    
    public String GetName()
    {
        return HostName;
    }
    
    public String GetOSName()
    {
        return OSName;
    }
    
    public String GetOSVersion()
    {
        return OSVersion;
    }
    
    public String GetSIIMajor()
    {
        return SIIGUIMajor;
    }
    
    public String GetSIIMinor()
    {
        return SIIGUIMinor;
    }
    
    public void SetEvent(boolean enable)
    {
        EventEnable = enable;
    }
    
    public void SetGUIVersion(String major, String minor)
    {
        SIIGUIMajor = major;
        SIIGUIMinor = minor;
    }
    public void SetOSName(String name)
    {
        OSName = name;
    }
    
    public void SetOSVerion(String ver)
    {
        OSVersion = ver;
    }
    
	/**
	 * Empties the list in place, so any list obtained earlier from GetCards is empty too.
	 */
	public void clearCards(){
		Cards.clear();
	}
}
