/*
 * Static helpers: a MIME type lookup by file extension with a fallback table, file-name extraction
 * from a Content-Disposition header or a URL, and recursive deletion with download and temp folder
 * paths. It also hashes text to fixed-length hex strings and parses numbers leniently, rounding
 * floats. The folder getters create missing directories as a side effect, and
 * cleanTempDownloadPath builds on getTempDownloadPath, getDownloadPath and deleteDir.
 */
package com.zentenia.baseandroidclient.tools;

import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class Utilities {
    public static String getMimeType(String fileUrl) {
        if(fileUrl == null || fileUrl.isEmpty()){
            return "";
        }
        // URLs for .jsp and .php server scripts get an empty type instead of a lookup.
        if(fileUrl.endsWith(".jsp"))
            return "";
        if(fileUrl.endsWith(".php"))
            return "";

        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // The platform map looks at the extension; the table below is used only when it has no
        // answer.
        String type = fileNameMap.getContentTypeFor(fileUrl);

        if(type == null || type.isEmpty()){
            if(fileUrl.endsWith(".js"))
                type = "application/javascript";
            if(fileUrl.endsWith(".css"))
                type = "text/css";
            if(fileUrl.endsWith(".txt"))
                type = "text/plain";
            if(fileUrl.endsWith(".html"))
                type = "text/html";
            if(fileUrl.endsWith(".htm"))
                type = "text/html";
            if(fileUrl.endsWith(".xml"))
                type = "application/xml";
            if(fileUrl.endsWith(".xsl"))
                type = "application/xml";
            if(fileUrl.endsWith(".mp3"))
                type = "audio/mpeg";
            if(fileUrl.endsWith(".ogg"))
                type = "audio/ogg";
        }

        // Callers always get a string, empty when the type is unknown.
        return type==null?"":type;
    }

    public static String getFileNameFromContentDisposition(String aheader, String url){
        String fileName = "";
        if(aheader != null){//attachment; filename="prueba.xls"
            int index = aheader.indexOf("filename=");
            if(index>0){
                // Takes the value after "filename=", without its quotes or any later parameters; a
                // header starting with "filename=" gives index 0 and yields an empty name.
                fileName = aheader.substring(index + 9,aheader.length());
                fileName = fileName.split(";", 2)[0].replace("\"", "").trim();
            }
        }else{
            // Without a header the name comes from the URL; a URL with no '/' gives lastIndexOf
            // -1, so the whole string is kept.
            fileName =  url.substring(url.lastIndexOf("/")+1, url.length());
            // Keeps the last path segment without any query or fragment
            fileName =  fileName.split("[?#]", 2)[0];//archivo.ext
        }
        return fileName;
    }

    public static boolean deleteDir(File dir) {
        // A missing path gives false instead of counting as already deleted.
        if(!dir.exists())
            return false;

        if (dir.isDirectory() ) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                // Children are deleted first because a directory can only be removed once it is
                // empty. The first failure stops the walk and leaves the remaining entries in
                // place.
                if(!deleteDir(new File(dir, children[i]))){
                    return false;
                }
            }
        }

        boolean result = false;
        try {
            result = dir.delete();
        } catch(Exception e){
            result = false;
        }
        return result;
    }

    public static void cleanTempDownloadPath(){
        String temppath = getTempDownloadPath();
        if(!temppath.isEmpty()){
            deleteDir(new File(temppath));
        }
    }

    public static  String getTempDownloadPath(){
        String downloadPath = getDownloadPath();
        if(!downloadPath.isEmpty()){
            // The temp folder sits under the Downloads folder. mkdir's result is not checked, so
            // the path is returned even if creation failed.
            File downloadFolder = new File(downloadPath + "/temp/");
            if(!downloadFolder.exists()){
                downloadFolder.mkdir();
            }
            return downloadFolder.getPath();
        }
        return downloadPath;
    }

    /**
     * Returns the path of a Downloads folder, creating only its last directory level when it is
     * missing.
     */
    public static String getDownloadPath(){
        if(Environment.getExternalStorageState() == null){
            File downloadFolder = new File(Environment.getDataDirectory() + "/Downloads/");
            if(!downloadFolder.exists()){
                downloadFolder.mkdir();
            }
            return downloadFolder.getPath();
        }
        else if(Environment.getExternalStorageState() != null){
            File downloadFolder = new File(Environment.getExternalStorageDirectory() + "/Downloads/");
            if(!downloadFolder.exists()){
                downloadFolder.mkdir();
            }
            return downloadFolder.getPath();
        }
        return "";
    }

    public static long time(){
        return new Date().getTime();
    }

    public static String base64_encode(String code){
        // getBytes uses the platform default charset, and the DEFAULT flag adds line breaks to the
        // output.
        return android.util.Base64.encodeToString(code.getBytes(), android.util.Base64.DEFAULT);
    }

    public static String md5(String code){
        String pass = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(code.getBytes());
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zero
            // digits, so the loop pads to 32 hex characters (16 bytes); a digest starting with
            // 0x0a would otherwise give 31.
            pass = (new BigInteger(1, md.digest()).toString(16));
            while (pass.length() < 32) {
                pass = "0" + pass;
            }
        } catch(Exception e){
            // If hashing fails, the result is the decimal hashCode, which differs in form and
            // length from a hex digest.
            pass = "" + code.hashCode();
        }
        return pass;
    }

    public static String sha1(String code){
        String pass = "";
        try {
            // "SHA" selects SHA-1, whose 20-byte digest pads to 40 hex characters.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(code.getBytes());
            pass = (new BigInteger(1, md.digest()).toString(16));
            while (pass.length() < 40) {
                pass = "0" + pass;
            }
        } catch(Exception e){
            pass = "" + code.hashCode();
        }
        return pass;
    }

    public static int toint(String value){
        // Null or empty gives 0; any other non-numeric text throws NumberFormatException.
        if(value == null || value.isEmpty())
            return 0;
        return Integer.parseInt(value);
    }

    public static long tolong(String value){
        if(value == null || value.isEmpty())
            return 0;
        return Long.parseLong(value);
    }

    public static float tofloat(String value){
        if(value == null || value.isEmpty())
            return 0;
        float number = 0;
        if(!value.isEmpty()){
            number = Float.parseFloat(value);
        }
        // The parsed value is always rounded to 2 decimal places.
        return todecimalplaces_float(number, 2);
    }
    public static float todecimalplaces_float(float anumber){
        return todecimalplaces_float(anumber, 2);
    }
    public static float todecimalplaces_float(float anumber, int decimalplaces){
        // The mask allows at most the requested number of decimals: 0 gives "##" (whole numbers
        // only), 1 gives "##.#" and 3 gives "##.###". Example: 3.14159f with 2 becomes "3.14",
        // which parses back to 3.14f.
        if (decimalplaces < 0) { decimalplaces = 0; }
        String mask = "";
        if(decimalplaces == 1){mask = ".#";}
        if(decimalplaces == 2){mask = ".##";}
        if(decimalplaces > 2){
            mask = ".";
            for(int i = 0; i < decimalplaces; i++){
                mask += "#";
            }
        }
        // US symbols so the formatted text can be read back by Float.parseFloat
        DecimalFormat df = new DecimalFormat("##" + mask, new DecimalFormatSymbols(Locale.US));
        return Float.parseFloat(df.format(anumber));
    }
}
