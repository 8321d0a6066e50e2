package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Utility class for holding name/score string pairs and managing their 
 * persistence. 
 */
public final class ScoreDatabase 
{
    
    
    /**
     * Name of the record store used by this database instance
     */
    private String storeName;
    /**
     * Entries are "NAME score" strings, highest first, with a three-letter name. The score is
     * parsed from index 4, so "ABC 120" gives 120.
     */
    public Vector scores;
    private RecordStore recordStore = null;
    
    
    /**
     * Default constructor.
     */
    public ScoreDatabase()
    {
        this.storeName = "robotaki_score_db";
        this.scores= new Vector(10);

    }

    
    
    /**
     * Constructor which uses a custom record store name.
     * @param name Desired record store name. 
     */
    public ScoreDatabase(String name)
    {
        this.storeName = name;
        this.scores= new Vector(10);
    }

    
    
    
    /**
     * Opens the record store, creating it if necessary.
     */
    public final void open()
    {
        try 
        {
            // Passing true creates the store if it does not exist. A failure is only logged.
            this.recordStore = RecordStore.openRecordStore( this.storeName, true );
        } 
        catch( Exception re ) 
        {
            this.logError(re.toString());
        }
    }

    
    
    /**
     * Closes the record store.
     */
    public final void close()
    {
        try 
        {
            this.recordStore.closeRecordStore();
        } 
        catch(Exception re) 
        {
           this.logError( re.toString() );
        }
    }

    
    
    /**
     * Deletes the record store.
     */
    private void delete()
    {
        // listRecordStores returns null when this suite has no stores, so there is nothing to
        // delete.
        if( RecordStore.listRecordStores( ) == null ) 
        {
            return;
        } 
        else 
        {
            try 
            {
                RecordStore.deleteRecordStore( this.storeName );
            } 
            catch( Exception re ) 
            {
                this.logError( re.toString() );
            }
        }     
    }

    
   
    
 /**
  * Inserts a "NAME score" entry into the sorted list of at most ten scores
  * and rewrites the record store with that list.
  */
 public final void addScore(String score)
 {
  
     int pos= 0;
     // A tail that is not a number throws NumberFormatException to the caller.
     int newScore =Integer.parseInt(score.substring(4));
     int currentScore;
     boolean inserted =false;
     Enumeration ee;
     this.loadScores();
     String element;
     for(ee = this.scores.elements(); ee.hasMoreElements();)
 
     {
          element =(String)ee.nextElement();
          currentScore=(Integer.parseInt(element.substring(4)));
          
          // Only a strictly higher score goes ahead of an entry, so on a tie the older entry stays
          // first. A score below ten entries returns without touching the store.
          if(pos >= 10)
          {
              return;
          }
          if(newScore> currentScore)
          {
              this.scores.insertElementAt(score, pos);

              inserted=true;
              break;

          }
          else
          {
              pos++;
          }
         
     }
          

    if( (inserted ==false) && (pos < 10))
    {
        this.scores.addElement(score);
       
    }
    
     // The store is deleted and recreated so record IDs restart at 1. loadScores depends on this,
     // because it reads IDs 1 to the record count in order.
     this.close();
     this.delete();
     this.open();
     
     int rec=0;
     for(ee = this.scores.elements(); ee.hasMoreElements();)
     {
           rec++;
           // At most ten records are written, although the list can hold eleven after an insert.
           if(rec > 10)
            break;
                
          String entry =(String)ee.nextElement();
          byte[] byteRecord = entry.getBytes();
          
            try 
            {  
                this.recordStore.addRecord(byteRecord ,0, byteRecord.length );
            } 
            catch( Exception re) 
            {
                this.logError( re.toString() );
            }
     }
     
     
 
 }
   
 
 
 
 
 
 
  
    /**
     * Reads records from the record store into a vector.
     */
    public final void loadScores()
    {
        this.scores.removeAllElements();
        try 
        {
            int recordId = 1;
            int recordSize = 0;
            int totalRecs = this.recordStore.getNumRecords( );
            // The buffer starts at 5 bytes and grows to the largest record seen. recordSize limits
            // each string to its own record.
            byte[] byteRecord = new byte[5];
            
            for( int i = 1; i <= totalRecs; i ++ ){
                if( this.recordStore.getRecordSize( recordId ) > byteRecord.length ){
                    byteRecord = new byte[ this.recordStore.getRecordSize( recordId ) ];
                }
                recordSize = this.recordStore.getRecord( recordId, byteRecord, 0 );
                this.scores.addElement(new String( byteRecord, 0, recordSize ));
                recordId++; 
            }
        } 
        catch( Exception e ) 
        {
            this.logError( e.toString() );
        }
    }
    
    
    
    
    
    
    
    
    
        
     /**
     * Logs errors to System.err in the event that an exception
     * is caught while communicating with the persistence layer.
     */
    private static void logError(String msg) 
    {
        System.err.println("Msg: " + msg);
    }
    
}
