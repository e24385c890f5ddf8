/*
 * Renames the current profile to the entered name, saves everything, and copies each numbered
 * record from the old slot name to the current one. When pharmacy is set, it also deletes the
 * records keyed by the old name. It then ends the busy state and switches to state 1. A failure
 * while reading or copying a record is ignored.
 */
import com.jalrorel.sdk.android.DataReader;
import com.jalrorel.sdk.android.PlayerProfiles;

final class ScoreSubmitter implements Runnable
{
    ScoreSubmitter()
    {
    }

    public final void run()
    {
        // s is read before renameCurrent, while the target name for each copy is read again after
        // it.
        String s = GameProgress.instance.getSlotName();
        PlayerProfiles.renameCurrent(NameEntryScreen.playerName);
        GameController.saveAll();
        if(GameProgress.instance.pharmacy != null)
            GameController.showPopup("", 28);
        System.out.println(GameProgress.instance.substage);
        int i = 0;
        DataReader d = null;
        // copy every stored record over to the current slot name
        while(i < GameProgress.instance.substage)
        {
            try
            {
                d = com.jalrorel.sdk.android.DataUtil.openRecord(i + "" + s);
                byte bytes[] = GameController.readAllBytes(d);
                com.jalrorel.sdk.android.DataUtil.saveRecord(i + "" + GameProgress.instance.getSlotName(), bytes);
            }
            catch(Exception exception1) { }
            // The reader is closed whether or not the copy succeeded.
            com.jalrorel.sdk.android.DataUtil.closeReader(d);
            try
            {
                d = com.jalrorel.sdk.android.DataUtil.openRecord(i + "" + s);
                byte bytes[] = GameController.readAllBytes(d);
                com.jalrorel.sdk.android.DataUtil.saveRecord(i + "" + GameProgress.instance.getSlotName(), bytes);
            }
            catch(Exception exception2) { }
            com.jalrorel.sdk.android.DataUtil.closeReader(d);
            i++;
            d = null;
        }
        if(GameProgress.instance.pharmacy != null)
        {
            DataUtil.deleteRecord(s + "");
            DataUtil.deleteRecord(s + "");
            DataUtil.deleteRecord(s + "");
            for(int j2 = 0; j2 < GameProgress.instance.substage; j2++)
            {
                DataUtil.deleteRecord(j2 + "_" + s + "");
                DataUtil.deleteRecord(j2 + "_" + s + "");
            }

        }
        GameController.endBusy();
        GameController.setState(1);
    }
}
