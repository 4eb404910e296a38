/*
 * Reads and writes two Java properties files under the user's home: config.properties holds HTTPS,
 * keystore, database and cloud-service address keys, and error.properties holds the last database
 * error. Address setters load the whole file, change one key and store it all back, so other keys
 * survive; the HTTPS setter instead writes a fresh three-key file. Failures are mostly logged or
 * printed rather than thrown, so callers often cannot tell a write failed.
 */
package com.obroro.apphostauth.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JHttpsPropertyFileService {

    private final Logger log = LoggerFactory.getLogger(JHttpsPropertyFileService.class);
    private final static String FILE_PATH = System.getProperty("user.home") + "/.obroro/authenticator-api/config.properties";
    private final static String FILE_ERROR_PATH = System.getProperty("user.home") + "/.obroro/authenticator-api/error.properties";
    private File fileError;
    

    /**
     * Creates an empty config file if it is missing; createNewFile does not make parent folders,
     * so a missing directory is only logged.
     */
    public JHttpsPropertyFileService() {
        final File f = new File(FILE_PATH);
        if (!f.isFile()) {
            try {
                f.createNewFile();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(JHttpsPropertyFileService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        fileError = new File(FILE_ERROR_PATH);
    }

    /**
     * Writes only these three keys, replacing any db.addr, db.port or cs.addr stored before; a
     * null jksFile or jksPassword throws NullPointerException, as Properties rejects nulls, and
     * the write's success flag is discarded.
     */
    public void saveProps(final boolean https, final String jksFile, final String jksPassword) {
        final Properties props = new Properties();
        props.put("https.enabled", String.valueOf(https));
        props.put("server.ssl.key-store", jksFile);
        props.put("server.ssl.key-store-password", jksPassword);

        this.saveProps(props);
    }

    /**
     * Truncates and rewrites the config file; any error prints a stack trace and yields false.
     */
    private boolean saveProps(final Properties props) {
        try (final OutputStream out = new FileOutputStream(FILE_PATH)) {
            props.store(out, null);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    private void savePropsError(final Properties props) {
        try (final OutputStream out = new FileOutputStream(FILE_ERROR_PATH)) {
            props.store(out, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Properties loadProps() throws Exception {
        try (final InputStream is = new FileInputStream(FILE_PATH)) {
            final Properties props = new Properties();
            props.load(is);
            return props;
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Unlike loadProps, any failure, such as a missing file, returns null instead of throwing.
     */
    public Properties loadPropsError() throws Exception {
        try (final InputStream is = new FileInputStream(FILE_ERROR_PATH)) {
            final Properties props = new Properties();
            props.load(is);
            return props;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Loads, changes and rewrites the whole file so that other keys survive. The port must be all
     * digits, e.g. "5432". Otherwise false is returned and nothing is written, even though db.addr
     * was already set in memory. False too when the file cannot be written.
     */
    public boolean saveDatabaseAddress(final String host, final String port) {
        try {
            // A missing or unreadable config file throws here and ends in the catch, so the method
            // returns false.
            final Properties props = this.loadProps();
            props.setProperty("db.addr", host);
            
            // A null port throws NullPointerException, which the catch also turns into false.
            if (!port.matches("^[0-9]{1,}$")) {
                return false;
            }
            
            props.setProperty("db.port", port);
            return this.saveProps(props);
            
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JHttpsPropertyFileService.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return false;
    }
    

    public void saveDatabaseError(final String dbError){
        // verify if file error exists
        if (!fileError.isFile()) {
            // An empty file lets loadPropsError return empty Properties rather than null.
            try {
                fileError.createNewFile();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(JHttpsPropertyFileService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        try {
            final Properties props = this.loadPropsError();
            // If loading returned null this throws; the catch logs it and nothing is written.
            props.setProperty("db.error", dbError);
            this.savePropsError(props);
            
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JHttpsPropertyFileService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public void deleteDatabaseError(){
        if (fileError.isFile()) {
            // Later loadPropsError calls return null until saveDatabaseError recreates the file.
            fileError.delete();
        }
    }
    
    public void saveCloudServiceAddress(final String host) {
        try {
            final Properties props = this.loadProps();
            props.setProperty("cs.addr", host);
            // The write's success flag is ignored, so a failed store goes unreported.
            this.saveProps(props);
            
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JHttpsPropertyFileService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
