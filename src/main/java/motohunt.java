/*
 * Runs a MIDlet whose first startApp call builds a static config table and shows a VservManager,
 * while later calls hand off to VSERV_BCI_CLASS_000. A GameLoop is created by
 * VSERV_BCI_orgApp_Start_000, started by VSERV_BCI_orgApp_Start_001, and stopped on pause or
 * destroy if it exists.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class motohunt extends MIDlet {

    private GameLoop lifecycleManager;
    static Hashtable configHashTable;
    /**
     * Set on the first startApp call and never cleared, so every later startApp, such as a resume
     * after pauseApp, goes to startMainApp.
     */
    static boolean isStartInstanceRunning;

    public void VSERV_BCI_orgApp_Start_001() throws MIDletStateChangeException {
        // Needs VSERV_BCI_orgApp_Start_000 to have run first; otherwise lifecycleManager is null
        // and this throws NullPointerException.
        lifecycleManager.start();
    }

    protected void pauseApp() {
        // Both pause and destroy stop the loop; there is none until VSERV_BCI_orgApp_Start_000
        // has run.
        if (lifecycleManager != null) {
            lifecycleManager.stop();
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (lifecycleManager != null) {
            lifecycleManager.stop();
        }
    }

    public void VSERV_BCI_orgApp_Start_000() {
        //Instantiate lifecycle Manager
        lifecycleManager = new GameLoop(this);
    }

    protected void startMainApp() {
        VSERV_BCI_CLASS_000 myapp = new VSERV_BCI_CLASS_000(this);
        myapp.showAtStart();
    }

    public void constructorMainApp() {
    }

    protected void startApp() {
        if (isStartInstanceRunning) {
            startMainApp();
            return;
        } else {
            isStartInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("showAt", "both");
            configHashTable.put("appId", "YOUR_APP_ID");   //your application Id here
            configHashTable.put("viewMandatory", "true");
            VservManager vserv = new VservManager(this, configHashTable);
            vserv.showAtStart();
        }
    }
}
