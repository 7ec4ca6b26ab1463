/*
 * Keeps a ten-entry high-score table in memory and persists it to the "PinballDB" record store,
 * one record per entry. The constructor fills placeholder names and zero scores. loadScores
 * overwrites entries from the stored records, and saveScores writes every entry back, replacing
 * existing records and appending missing ones. Each record holds an int score followed by a UTF
 * name. deleteStore removes the whole store, and the next save recreates it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

class ScoreStore
{
    public int[] scores;
    public String[] names;
    /**
     * Set to null after a successful load or save closes the store.
     */
    RecordStore recordStore = null;

    public ScoreStore()
    {
        
        // Placeholder table used until loadScores replaces it; slot i maps to record i + 1.
        names  = new String[10];
        names[0] = "aaa";
        names[1] = "bbb";
        names[2] = "ccc";
        names[3] = "ddd";
        names[4] = "eee";
        names[5] = "fff";
        names[6] = "ggg";
        names[7] = "hhh";
        names[8] = "iii";
        names[9] = "jjj";
        
        scores = new int[10];
        scores[0] = 0;
        scores[1] = 0;
        scores[2] = 0;
        scores[3] = 0;
        scores[4] = 0;
        scores[5] = 0;
        scores[6] = 0;
        scores[7] = 0;
        scores[8] = 0;
        scores[9] = 0;
    }

    // delete the recordStore
    public void deleteStore()
    {
        try            
        {
            // Failure, such as no store existing, is only printed.
            RecordStore.deleteRecordStore("PinballDB");
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
        }                
        System.gc();
    }//deleteStore
    // load Scores From the recordstore db
    public void loadScores()
    {
        int i = 0;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        byte[] data = null;

        try
        {        
            recordStore = RecordStore.openRecordStore("PinballDB", true);           

            // The record count bounds the loop, so an empty store leaves the constructor defaults
            // in place.
            int maxId = recordStore.getNumRecords();
        
            while(i < maxId)
            {            
                // Record ids start at 1; saveScores writes entry i to record i + 1.
                data = recordStore.getRecord(i + 1);
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                
                // Must read in the order saveScores writes: int score first, then UTF name.
                scores[i] = dis.readInt();
                names[i] = dis.readUTF(); 
                // clean up streams
                
                bais.close();
                dis.close();
                data = null;
                
                i = i + 1;
            }                        
            // close recordstore
            recordStore.closeRecordStore();
            data = null;
            dis = null;
            bais = null;
            recordStore = null;
            
            System.gc();
        }
        catch(Exception e)
        {System.out.println(e.toString());}
    }//loadScores

    // save Scores To the recordstore db; false when a write failed
    public boolean saveScores()
    {
        int i = 0;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] inBuffer;

        try
        {
            // open recordstore
            recordStore = RecordStore.openRecordStore("PinballDB", true);
               
            // Writes all ten entries. For a store holding 3 records with ids 1 to 3, entries 0 to
            // 2 overwrite records 1 to 3. Entries 3 to 9 are appended and become records 4 to 10.
            while(i < scores.length)
            {               
                // write to baos
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
                inBuffer = baos.toByteArray();
 
                // replace entry i in record i + 1, or add it where the store has no such record
                if (i < recordStore.getNumRecords())
                    recordStore.setRecord(i + 1, inBuffer, 0, inBuffer.length);
                else
                    recordStore.addRecord(inBuffer, 0, inBuffer.length);
                // clean up streams
                baos.close();
                dos.close();                
                baos = null;
                dos = null;
                inBuffer = null;
                
                i = i + 1;
            }            
            // close recordstore
            recordStore.closeRecordStore();
            recordStore = null;
            System.gc();            
            return true;
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
            // Closes the store before reporting failure. Any exception from that close is
            // swallowed, including when recordStore is null.
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception notOpen)
            {
            }
            return false;
        }
    }//saveScores


}
