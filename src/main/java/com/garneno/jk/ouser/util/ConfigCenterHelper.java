/*
 * Holds string settings for a group and file, with lookups that fall back to a caller default. The
 * constructor runs init. init copies every entry into a fresh table only when a Properties source
 * is present; here the source is null, so it just logs. The table therefore starts empty, and
 * getProperty returns the default until entries are added through the live table that
 * getProperites returns.
 */
package com.garneno.jk.ouser.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigCenterHelper {

    private static Logger logger = LoggerFactory.getLogger(ConfigCenterHelper.class);
    private Hashtable<String , String> properites = new Hashtable<String , String>();

    public ConfigCenterHelper(String group, String file) {
        this.init(group, file);
    }

    public Hashtable<String, String> getProperites() {
        return this.properites;
    }

    private void init(String group ,String file){
        String fileUrl = group + "/" + file;
        // no config center source is read, so the properties stay empty
        Properties prop = null;
        if (prop != null && prop.isEmpty() == false) {
            Hashtable<String , String> result = new Hashtable<String , String>();
            // Each key is cast to String, so a non-String key would throw ClassCastException.
            Iterator keyIterator = prop.keySet().iterator();
            while (keyIterator.hasNext()){
                Object keyObject = keyIterator.next();
                String key = (String)keyObject;
                String value = prop.getProperty(key);
                result.put(key,value);
            }
            // The new table replaces the old one outright rather than being merged into it.
            this.properites = result;
        }else{
            logger.info("Not read pool {} file {} from occ,change to reade from default directory local" ,group,file);
        }
    }

    public String getProperty(String key,String defaultValue){
        String value = this.properites.get(key);
        // A missing key yields defaultValue. Hashtable cannot store null values, so null means
        // absent.
        return value == null?defaultValue:value;
    }
}
