/*
 * Reads a ServerVersion XML document and stores the versions it names. BaseVer text is saved as
 * "baseVersion" in the default shared preferences. CurrentVer text is passed to
 * CommonMethods.InsertDBVersion, saved under PREF_DATABASE_VERSION, and saved as
 * "currentVersionOnServer", the key MergeDatabaseAsync reads to choose the delta it requests. One
 * editor, created in the constructor, serves both listeners.
 */
package com.elneren.maxcloudsecurity.mergeDb.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.elneren.maxcloudsecurity.utils.CommonMethods;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import java.io.InputStream;

public class ServerVersionXmlParser extends BaseXmlParser {

    Context context;
    SharedPreferences sharedPref;
    /**
     * Shared by both listeners; each commits right after its put, so every value is written as
     * soon as its element ends.
     */
    SharedPreferences.Editor editor;

    public ServerVersionXmlParser(InputStream inputStream, Context context) {
        super(inputStream);

        this.context = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
    }

    public void parseXml() {

       RootElement root = new RootElement(SERVERVERSION);
     
      
      
        Element baseVer = root.getChild(BASEVERSION);
        baseVer.setEndTextElementListener(new EndTextElementListener(){
                    @Override
            public void end(String baseVer) {
                    	editor.putString("baseVersion",baseVer);
                		editor.commit();
                }
             });
       
        	Element CurrentVer= root.getChild(CURRENTVERSION);
        	
        	CurrentVer.setEndTextElementListener(new EndTextElementListener(){
	            @Override
	    public void end(String CurrentVer) {
	    		CommonMethods.InsertDBVersion(context, CurrentVer);
	    		SharedPreferencesUtils spu=new SharedPreferencesUtils();
	    		spu.saveSharedPreferences(context, SharedPreferencesUtils.PREF_DATABASE_VERSION, CurrentVer);
	    		
	    		editor.putString("currentVersionOnServer",CurrentVer);
	    		editor.commit();
	    		
	        }
     });

        try {
            // The stream is decoded as UTF-8, and the listeners fire in document order during this
            // call.
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            // As in DbXmlParser2, parse failures reach the caller, here as RuntimeException.
            // Values committed before the error remain saved.
            throw new RuntimeException(e);
        }
    }
}
