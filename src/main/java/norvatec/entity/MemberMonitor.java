/*
 * A single shared monitor polls the firmware every 3000 ms with a Swing timer. On each tick it
 * asks the firmware to refresh every array set and every card in the computer that ObjectFactory
 * holds. The timer is built in the constructor but ticks only between start() and stop().
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

import norvatec.cp.FirmwareHandler;
import norvatec.mp.UICommand;

public class MemberMonitor
{
	/**
	 * Becomes true the first time getInstance builds the monitor, and is never reset.
	 */
	public static boolean IsInitialized = false;
	
	private int mInterval = 3000;
    private static MemberMonitor theMonitor = null;
    private Timer timer;

    private MemberMonitor()
    {
    	// A Swing timer fires on the event dispatch thread, so run and the firmware updates it
    	// starts execute there.
    	timer = new Timer( mInterval, new ActionListener()
        {
            public void actionPerformed( ActionEvent event )
            {
                    MemberMonitor.this.run();
            }
        } );
    }

    public static MemberMonitor getInstance()
    {
        if( theMonitor==null )
        {
        	theMonitor = new MemberMonitor();
            IsInitialized = true;
        }

        return theMonitor;
    }

    public boolean isRunning()
    {
    	return timer.isRunning();
    }
    
    /**
     * For each card, in list order, it refreshes every array set by the card's AdapterId and the
     * array's index, and then the card itself. It re-reads the card list on each tick, so it
     * follows a rebuild done by ObjectFactory.checkDeviceAdded.
     */
    public void run()
    {
        Computer computer = ObjectFactory.QueryComputer();
        ArrayList cards = computer.GetCards();
        for( int i=0; i<cards.size(); i++ )
        {
        	CardClass card = (CardClass)cards.get( i );
        	ArrayList arrays = card.GetRAIDSet();
        	for (int j=0; j<arrays.size(); j++)
        	{
        		RAIDArraySet array = (RAIDArraySet)arrays.get( j );
        		FirmwareHandler.updateArraySet(card.AdapterId, array.getIdentify().arrayIdx, UICommand.UIUPDATE);
        	}
        	FirmwareHandler.updateCard(card.AdapterId);
        }
    }
    
    public void start()
    {
        timer.start();
    }
 
    public void stop()
    {
        timer.stop();
    }
}
