/*
 * Applies a virus-signature delta, read as XML under DataSet/VirusUpdates, to the virusTable of
 * the database obtained from DbHelper. parseXml registers android.sax listeners: text listeners on
 * the children of each Insert and Update record fill one of two shared Data holders, and the
 * record's end listener then writes that holder to the table. Each ID under Delete removes its row
 * at once. Because child elements end before their parent, the holder is complete when the
 * record's end listener runs. The whole document is parsed in one call, after which the database
 * handle is closed.
 */
package com.elneren.maxcloudsecurity.mergeDb.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.obvenia.mtssdk.ScannerPackage.DbHelper;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class DbXmlParser2 extends BaseXmlParser {
    
    /**
     * Used only to get the DbHelper instance.
     */
    Context context;
   
    public DbXmlParser2(InputStream inputStream,Context context) {
    	
        super(inputStream);
        this.context=context;
    }

    

    public void parseXml() {

        // One holder per record kind is reused for every record and never cleared, so a record
        // that omits a child keeps the value left by the previous record of that kind.
        final Data tempData = new Data();
        final Data tempData_update = new Data();
      
      DbHelper dbHelper = DbHelper.getDBAdapterInstance(context);
      // This handle is shared by all listeners for the whole parse and closed in the finally block
      // at the end of parseXml.
      final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Log.e("ParseXml", "Entered");
      
       RootElement root = new RootElement(DATASET);
     Element VirusUpdates = root.getChild(VIRUSUPDATES);
     Element Insert=VirusUpdates.getChild(INSERT);
     Element Update=VirusUpdates.getChild(UPDATE);
    final  Element Delete=VirusUpdates.getChild(DELETE);
     
      Insert.setEndElementListener(new EndElementListener(){
    	    @Override
		    public void end() {    	    		
    		
    		String sign=tempData.getSignature();
    		ContentValues cv = new ContentValues();
                
            cv.put("id", tempData.getId());
            cv.put("name", tempData.getName());
            cv.put("signature", sign);
            cv.put("type", tempData.getType());
            // Inserted rows always get the literal star value "true", whatever the record's
            // Starbase text.
            cv.put("star", "true");           
    		
    		// If the shared handle has been closed, a fresh writable handle is fetched from the
    		// helper; errors on this path are printed and the record is skipped.
    		if(!db.isOpen()){
           		try{
           			SQLiteDatabase db1 = dbHelper.getWritableDatabase();
           			String query="Select * from virusTable where id=?" ;
           	        Cursor cursor=db1.rawQuery(query, new String[] { String.valueOf(tempData.getId())});
           	     String id,name,type,signature,star;
           	    
           	  // insert only when no row with this id exists yet
           	  if(cursor.getCount()>0){
           		  Log.i("InsertIntoCheck", cursor.getCount()+"");
   				    // The loop only walks the matching rows and nothing from them is written back,
   				    // so a duplicate Insert leaves the stored row unchanged.
   				    while(cursor.moveToNext())
   				    {
   				    	
   				    	id=cursor.getString(1);
   				    	name=cursor.getString(2);
   				    	signature=cursor.getString(3);
   				    	type=cursor.getString(4);
   				    	star=cursor.getString(5);
   				    	
   				    }
           	  }
           	  else
           		  db1.insert("virusTable", null, cv);
           	  cursor.close();
           		}
           		catch(Exception e){
           			e.printStackTrace();
           		}
           			   	
           	}
       		else{       			
       			Log.d("iiiiiiiiiddd",tempData.getId());
       			String id,name,type,signature;

       			  // This repeats the lookup on the shared handle, but here a failure in the query
       			  // or insert is not caught; it propagates out of parseXml after the finally block
       			  // closes the database.
       			  String query="Select * from virusTable where id=?" ;
           	        Cursor cursor=db.rawQuery(query, new String[] { String.valueOf(tempData.getId())});
           
           	  if(cursor.getCount()>0){
           		  Log.i("InsertIntoCheck", cursor.getCount()+"");
           		while(cursor.moveToNext())
				    {
				    	
				    	id=cursor.getString(1);
				    	name=cursor.getString(2);
				    	signature=cursor.getString(3);
				    	type=cursor.getString(4);
				    	
				    }
           	  }
           	  else
           		  db.insert("virusTable", null, cv);
           	 	cursor.close();

       			}
        
}
      });

        // ID text ends before the enclosing Insert element, so these setters run before the Insert
        // end listener reads the holder.
        Element id = Insert.getChild(ID);
        id.setEndTextElementListener(new EndTextElementListener(){
                    @Override
            public void end(String id) {
                    
                        tempData.setId(id);
                }
             });
               
       
        Element name= Insert.getChild(NAME);
        
        name.setEndTextElementListener(new EndTextElementListener(){
                       
            @Override
                        public void end(String name) {
               
                             tempData.setName(name);
                }
             });
        
        Element signature= Insert.getChild(SIGNATURE);
        signature.setEndTextElementListener(new EndTextElementListener(){
                       
            @Override
                        public void end(String signature) {
               
                             tempData.setSignature(signature);
                }
             });
        
        Element type= Insert.getChild(TYPE);
        type.setEndTextElementListener(new EndTextElementListener(){
                       
            @Override
                        public void end(String type) {
               
                             tempData.setType(type);
                }
             });
       
        Element star= Insert.getChild(STARBASE);
        star.setEndTextElementListener(new EndTextElementListener(){
                       
            @Override
                        public void end(String star) {
               
                             tempData.setStar(star);
                }
             });
        
        
        // Updates the row matching the record's id with all five fields; if no row matches,
        // nothing is written and no row is added.
        Update.setEndElementListener(new EndElementListener(){
	    @Override
	    public void end() {
	    		
	    		 ContentValues cv = new ContentValues();
	             
	             cv.put("id", tempData_update.getId());
	             cv.put("name", tempData_update.getName());
	             cv.put("signature", tempData_update.getSignature());
	             cv.put("type", tempData_update.getType());
	             cv.put("star", tempData_update.getStar());
	    		// Failures on the reopened handle are ignored without being printed, unlike on the
	    		// Insert path.
	    		if(!db.isOpen()){
           		try{
           			SQLiteDatabase db1 = dbHelper.getWritableDatabase();
           			db1.update("virusTable", cv, "id=?", new String[] { tempData_update.getId()});
           			
           		}
           		catch(Exception e){}
    		}
    		else{
    			db.update("virusTable", cv, "id=?", new String[] { tempData_update.getId()});

    			
    		}
    		
    		
    }
  });

	// Update children fill the separate tempData_update holder, so Insert and Update records never
	// overwrite each other's values.
	Element id1 = Update.getChild(ID);
id1.setEndTextElementListener(new EndTextElementListener(){
            @Override
    public void end(String id) {
                            tempData_update.setId(id);                    
        }
     });
       
Element name1= Update.getChild(NAME);

name1.setEndTextElementListener(new EndTextElementListener(){
               
    @Override
                public void end(String name) {
                            tempData_update.setName(name);
        }
     });

Element signature1= Update.getChild(SIGNATURE);
signature1.setEndTextElementListener(new EndTextElementListener(){
               
    @Override
                public void end(String signature) {
                            tempData_update.setSignature(signature);
        }
     });

Element type1= Update.getChild(TYPE);
type1.setEndTextElementListener(new EndTextElementListener(){
               
    @Override
                public void end(String type) {
         tempData_update.setType(type);
         }
     });

Element star1= Update.getChild(STARBASE);
star1.setEndTextElementListener(new EndTextElementListener(){
               
    @Override
                public void end(String star) {
                            tempData_update.setStar(star);
        }
     });


// Deletes act on each ID text as soon as it ends, without a holder; an id with no matching row
// deletes nothing.
Element id2 = Delete.getChild(ID);
id2.setEndTextElementListener(new EndTextElementListener(){
	@Override
    public void end(String id) {
    	if(!db.isOpen()){
       		try{
       			SQLiteDatabase db1 = dbHelper.getWritableDatabase();
       			
       			db1.delete("virusTable", "id=?", new String[] { id});
       		}
       		catch(Exception e){}
		}
		else{
			db.delete("virusTable", "id=?", new String[] { id});

			
		}
                          
    }
 });

       try {
                         
            // Parses synchronously, so every listener above runs on this thread during this call,
            // in document order.
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
	} catch (IOException | SAXException e) {
		// Only I/O and SAX errors are wrapped here; runtime exceptions thrown by the listeners
		// pass through unchanged.
		throw new IllegalStateException(e);
	} finally {
      // Runs even after a parse error, which then reaches the caller so that the update is not
      // recorded as applied. Records applied before the error stay written.
      db.close();
	}
    }
}
