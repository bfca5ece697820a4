/*
 * Static helpers for an Android client: a MIME type guessed from a URL, a bare file name for a
 * download taken from a Content-Disposition header or the URL, a Downloads directory and its temp
 * subfolder on device storage, hex MD5 and SHA-1 digests, Base64, and lenient number parsing with
 * rounding. The methods share no state. getTempDownloadPath builds on getDownloadPath, and
 * cleanTempDownloadPath removes that temp folder recursively through deleteDir.
 */
package com.zentenia.erprevandroidclient.tools;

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

    /**
     * Never returns null. The platform file name map is asked first, and the suffix checks below
     * only fill the gaps it leaves; they are case-sensitive, so "a.JS" gets no type from them.
     */
    public static String getMimeType(String url)
    {
        String type="";
        if (url==null || url.isEmpty()) return type;
        // server-side pages get no type
        if (url.endsWith(".jsp")) return type;
        if (url.endsWith(".php")) return type;
        FileNameMap mimeTypes = URLConnection.getFileNameMap();
        type = mimeTypes.getContentTypeFor(url);
        if (type!=null && !type.isEmpty()) return type;
        if (url.endsWith(".js")) type = "application/javascript";
        if (url.endsWith(".css")) type = "text/css";
        if (url.endsWith(".txt")) type = "text/plain";
        if (url.endsWith(".html")) type = "text/html";
        if (url.endsWith(".htm")) type = "text/html";
        if (url.endsWith(".xml")) type = "application/xml";
        if (url.endsWith(".xsl")) type = "application/xml";
        if (url.endsWith(".mp3")) type = "audio/mpeg";
        if (url.endsWith(".ogg")) type = "audio/ogg";
        if (type==null) type = "";
        return type;
    }

    /**
     * A header without "filename=" gives an empty name, because the URL is used only when the
     * header is null.
     */
    public static String getFileNameFromContentDisposition(String contentDisposition, String url) {
        String fileName = "";
        String fileNameSearchStr = "filename=";
        if (contentDisposition != null) {
            int indexOfFileName = contentDisposition.indexOf(fileNameSearchStr);
            if (indexOfFileName > 0) {
                // For `attachment; filename="report.pdf"; size=10`, the text after filename= is
                // `"report.pdf"; size=10`, which the next step reduces to report.pdf.
                fileName = contentDisposition.substring(indexOfFileName + fileNameSearchStr.length(), contentDisposition.length());
                // the value alone, without its quotes or any later parameters
                fileName = fileName.split(";", 2)[0].replace("\"", "").trim();
            }
        } else {
            // For "/files/a.mp3?v=2#top", the segment is "a.mp3?v=2#top", and the split below
            // leaves "a.mp3".
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            // keep the last path segment without any query or fragment
            fileName = fileName.split("[?#]", 2)[0];
        }
        return baseName(fileName);
    }

    /**
     * Keeps only the text after the last / or \, so "dir\a.txt" and "../a.txt" both become
     * "a.txt". A bare "." or ".." becomes empty, so a caller never gets a name that refers to a
     * directory.
     */
    private static String baseName(String name) {
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (sep >= 0) name = name.substring(sep + 1);
        if (name.equals(".") || name.equals("..")) return "";
        return name;
    }

    /**
     * Deletes children depth-first, because File.delete fails on a non-empty directory. It stops
     * and returns false at the first child that cannot be removed, leaving the remaining entries
     * in place. A path that does not exist also gives false.
     */
    public static boolean deleteDir(File dir) {
        boolean deleted = false;
        if (dir.exists()) {
            if (dir.isDirectory()) {
              String[] children = dir.list();
              for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                  if (!success) return deleted;
              }
            }
            deleted = false;
            try {
                deleted = dir.delete();
            } catch (Exception e){}
        }
        return deleted;
    }

    public static void cleanTempDownloadPath() {
         String path = Utilities.getTempDownloadPath();
        // getTempDownloadPath creates the temp folder if it is absent, so this call may create the
        // folder just before deleting it.
        if (!path.isEmpty()) Utilities.deleteDir(new File(path));
    }

    public static String getTempDownloadPath() {
        String downloadPath = Utilities.getDownloadPath();
        String path = "";
        if (!downloadPath.isEmpty()) {
            path = downloadPath+"/temp/";
            File dir = new File(path);
            if (!dir.exists()) dir.mkdir();
            // File.getPath drops the trailing separator, so the result ends in
            // ".../Downloads/temp".
            path = dir.getPath();
        }
        return (path);
    }

    public static String getDownloadPath() {
        String path="";
        if (Environment.getExternalStorageState() == null) {
                File dir = new File(Environment.getDataDirectory() + "/Downloads/");
                if (!dir.exists()) dir.mkdir();
                path = dir.getPath();
        } else if (Environment.getExternalStorageState() != null) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/Downloads/");
                if (!dir.exists()) dir.mkdir();
                path = dir.getPath();
        }
        return (path);
    }

    public static long time(){
        return new Date().getTime();
    }

    public static String base64_encode(String str) {
        // Uses the platform default charset. The DEFAULT flag wraps output every 76 characters and
        // appends a newline.
        return android.util.Base64.encodeToString(str.getBytes(), android.util.Base64.DEFAULT);
    }

    public static String md5(String s)
    {
        try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        // The signum of 1 keeps the value positive, but toString(16) drops leading zero
	        // digits, so the loop pads back to 32 hex characters (16 bytes); a digest starting
	        // with byte 0x0a yields 31 characters, and one "0" is added.
	        String hash = new BigInteger(1, digest.digest()).toString(16);
            while (hash.length()<32) hash = "0"+hash;
	        return hash;
        } catch(Exception e){
            // The fallback is the decimal hashCode, so it differs in length and form from a hex
            // digest.
            return ""+s.hashCode();
        }
    }

    public static String sha1(String s)
    {
        try {
	        // Create Sha1 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("SHA");
	        digest.update(s.getBytes());
	        String hash = new BigInteger(1, digest.digest()).toString(16);
            while (hash.length()<40) hash = "0"+hash;
	        return hash;
        } catch(Exception e){
            return ""+s.hashCode();
        }
    }

    public static int toint(String v) {
        // Null or empty gives 0; any other non-numeric text throws NumberFormatException.
        if (v==null || v.isEmpty()) return 0;
        return Integer.parseInt(v);
    }

    public static long tolong(String v) {
        if (v==null || v.isEmpty()) return 0;
        return Long.parseLong(v);
    }

    public static float tofloat(String v) {
        if (v==null || v.isEmpty() || v.isEmpty()) return 0;
        // The result is rounded to two places, so "3.14159" gives 3.14.
        return Utilities.todecimalplaces_float(Float.parseFloat(v));
    }

    public static float todecimalplaces_float(float num){
        return todecimalplaces_float(num,2);
    }

    public static float todecimalplaces_float(float num, int dplaces){
        if (dplaces<0) dplaces=0;
        if (dplaces<0) dplaces=0;
        String dp = "";
        if (dplaces==1) {
            dp = ".#";
        }
        if (dplaces==2) {
            dp = ".##";
        }
        if (dplaces>2) {
            dp = ".";
            for (int i = 0; i < dplaces ; i++){
                dp = dp+"#";
            }
        }
        // A dplaces of 0 gives the pattern "##", which rounds to a whole number. The # digits drop
        // trailing zeros. US symbols and the lack of grouping keep the text readable by
        // Float.parseFloat in any locale.
        DecimalFormat df = new DecimalFormat("##"+dp, DecimalFormatSymbols.getInstance(Locale.US));
        return Float.parseFloat(df.format(num));
    }

}
