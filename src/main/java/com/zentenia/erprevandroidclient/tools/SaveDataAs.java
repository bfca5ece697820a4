/*
 * Static helpers for replacing strings across arrays, formatting date stamps, printing to a
 * PrintWriter, reading and writing whole files, finding an unused file name by adding a counter,
 * and fetching text from a URL. fopen_ sends a GET, a form-encoded POST or a multipart/form-data
 * POST carrying files, depending on which of postdata and files are given, and then reads the
 * reply line by line. fopen_file reads from any URLConnection without checking a status code. Both
 * network readers print failures to standard output and return null, unless throwerror asks them
 * to rethrow.
 */
package com.zentenia.erprevandroidclient.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveDataAs
{
	//replace string data
	public static String str_replace(String a,String b,String full)//string to search for, replacement, source data
	{
		// String.replace swaps every literal occurrence and does not treat the search text as a
		// regex.
		return full.replace(a, b);
	}
	
	/**
	 * Applies each search string in turn with the same replacement, so later searches also see
	 * text that earlier ones inserted. Example: arr {"a","b"} with str "c" turns "ab" into "cb"
	 * and then into "cc". A null array leaves full unchanged, and a step that throws, such as one
	 * with a null entry, is skipped.
	 */
	public static String str_replace(String arr[],String str,String full)//strings to search for, replacement, source data
	{
		int len = count(arr);
		
		for(int i=0;i<len;i++)
		{
			try
				{
				full = str_replace(arr[i], str, full);
				}
				catch(Exception ex)
				{
				}

		}
		return full;
	}
	
	/**
	 * Pairs arr[i] with str[i], taking the loop length from arr. If str is null or shorter than
	 * arr, the steps without a replacement throw, are caught, and leave full as it was.
	 */
	public static String str_replace(String arr[], String str[], String full)//strings to search for, replacements, source data
	{
		int len = count(arr);
		
		for(int i=0;i<len;i++)
		{
			try
			{
				full = str_replace(arr[i], str[i], full);
			}
			catch(Exception ex)
			{
			}
		}
		
		return full;
	}
	
	public static int count(Object[] obj)
	{
		// Null-safe length: a null array counts as 0.
		return(obj == null)?0:obj.length;
	}
	
	/**
	 * Each call builds its own formatter, so no SimpleDateFormat is shared between callers. The
	 * result is a zero-padded year-month-day in the default time zone.
	 */
	public static String Date()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		return df.format(new Date());
	}

	public static String DateTime()
	{
		// hh is the 12-hour clock and aaa is the AM/PM marker, so midnight prints as 12 followed
		// by the AM marker of the default locale.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa");
		
		return df.format(new Date());
	}
	
	public   static void echo2(PrintWriter out,String data)
	{
		echo(out, data);
	}
	
	public   static  void echo(PrintWriter out,String data)
	{
		out.print(data);
	}
	
	public   static  void echo(PrintWriter out,Object data)
	{
		out.print(data);
	}

	public static void echoFlush(PrintWriter out,String data)
	{
		// The flush pushes the text out of the writer's buffer at once instead of waiting for more
		// output.
		out.print(data);
		out.flush();
	}
	
	public static String file_get_contents(String a)
	{
		return readFile(a);
	}
	
	public static String readFile( String filename )
	{
		return readFile(new File(filename));
	}
	
	/**
	 * Joins lines with \n, so the final line terminator is dropped and \r\n endings become \n. An
	 * empty file gives null just like a read failure, so callers cannot tell the two apart.
	 */
	public static String readFile( File filename )
	{
	    String data;
	    data = null;
	   
	    try 
	    {
	        BufferedReader in = new BufferedReader( new FileReader(filename));
	        String line = in.readLine();
	        
	        while( line != null )
	        {
	        	if(data == null)
	        	{
	        		data = line;
	        	}
	        	else
	        	{
	        		data = data + "\n" + line;
	        	}
	            line = in.readLine();
	        }
	        
	        in.close();
	    }
	    catch( Exception fnf )
	    {
	    	data=null;
	    }
	    
	    return data;
	}
	
	public static void writeFile(String file,String data) throws Exception
	{
		writeFile(new File(file), data);
	}

	public static void writeFile(File file,String data) throws Exception
	{
		// Overwrites any existing file and uses the platform default charset; failures go to the
		// caller.
		FileWriter out = new FileWriter(file);
		out.write(data);
		out.flush();
		out.close();
	}
	
	public static String checkfileexistandincrement(String path,int index)
	{
		// Starts the search with the given path serving as both the first candidate and the base
		// name.
		return checkfileexistandincrement(path, index, path);
	}

	/**
	 * Returns path unchanged if nothing exists there. Otherwise it builds the next candidate from
	 * orginalpath rather than from path, so suffixes do not pile up. Example: with report.txt and
	 * report_1.txt present and index 0, it tries report.txt, then report_1.txt, then report_2.txt,
	 * which is free and is returned. Each existing file adds one level of recursion.
	 */
	public static String checkfileexistandincrement(String path,int index,String orginalpath)
	{
		File file = new File(path);
		
		if(file.exists())
		{
			index++;
			// The extension is the text from the name's last dot, or empty when it has none.
			int dot = orginalpath.lastIndexOf(".");
			// The dot only counts when it comes after the last slash. So in dir.v/file there is no
			// extension, and the counter is added at the very end, giving dir.v/file_1.
			String extension = dot > orginalpath.lastIndexOf("/") ? orginalpath.substring(dot) : "";
			String newpath = orginalpath.substring(0,orginalpath.length() - extension.length()) + "_" + index +extension;
			return checkfileexistandincrement(newpath, index, orginalpath);
		}
		
		return path;	
	}

	public static String fopen_(String url) 
	{
		// Null is returned both when the request fails and when the exception path prints a stack
		// trace.
		String a = null;
		
		try 
		{
			a = fopen_(url, null, null, false, false);
		} 
		catch (Exception l) 
		{
			l.printStackTrace(System.out);
		}
		
		return a;
	}
	
	public static String fopen_(String url,String param) throws Exception
	{
		return fopen_(url, param, null, false, false);
	}

	public static String fopen_(String url,String param,File files[]) throws Exception
	{
		return fopen_(url, param, files, false, false);
	}

	public static String fopen_(String weburl,String postdata ,File files[],boolean debug,boolean throwerror) throws Exception
	{
		URL url = null;
		
		try
		{
			String response = "";
			String line;
			
			if(debug)
			{
				System.out.println("Openng:" + weburl);
			}
			
			url = new URL(weburl);
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			
			// A request body is sent only when there is postdata or at least one file; otherwise
			// the connection stays a GET.
			if(postdata != null || (files != null && files.length > 0))
			{
				urlconn.setRequestMethod("POST");
				urlconn.setDoOutput(true);
				OutputStream output = null;
				OutputStreamWriter wr;
				
				String charset = "UTF-8";
				PrintWriter writer = null;
				
				
				// Without files, postdata is written as it is, so it must already be encoded
				// name=value pairs joined by &. This branch is only reached with a non-null
				// postdata.
				if(files == null || files.length == 0)
				{
					urlconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					wr = new OutputStreamWriter(urlconn.getOutputStream());
					
					if(debug)
					{
						System.out.println("Writing to output stream:" + postdata);
					}
					
					wr.write(postdata);
					wr.flush();
				}
				else
				{
					String boundary = Long.toHexString(System.currentTimeMillis()); // Boundary derived from the current time.
					String CRLF = "\r\n"; // Line separator required by multipart/form-data.

					urlconn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

	
					try 
					{
					    output = urlconn.getOutputStream();
						
					    writer = new PrintWriter(new OutputStreamWriter(output, charset), false);

					  	if(postdata != null && !postdata.isEmpty())
					  	{
						    // Each &-separated pair becomes its own text part. The text after the
						    // first = is the value and is sent without URL-decoding, so every pair
						    // needs an = sign.
						    for(String param:postdata.split("&"))
						    {
						    	String name = param.split("=", 2)[0];
						    	String value = param.split("=", 2)[1];
						    	writer.append("--" + boundary).append(CRLF);
						    	writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(CRLF);
						    	writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
						    	writer.append(CRLF);
						    	writer.append(value).append(CRLF);
						    }
					  	}

					    // Every file goes into a part named binaryFile[]. Its headers pass through
					    // the writer and are flushed before the raw bytes are written straight to
					    // the underlying stream, which keeps headers and bytes in the right order.
					    for (File binaryFile : files) 
					    {
					    	writer.append("--" + boundary).append(CRLF);
					    	writer.append("Content-Disposition: form-data; name=\"binaryFile[]\"; filename=\"" + binaryFile.getName() + "\"").append(CRLF);
					    	String contentType = URLConnection.guessContentTypeFromName(binaryFile.getName());
					    	writer.append("Content-Type: " + (contentType != null ? contentType : "application/octet-stream")).append(CRLF);
					    	writer.append("Content-Transfer-Encoding: binary").append(CRLF);
					    	writer.append(CRLF);
					    	writer.flush();
					    	
					    	InputStream input = null;
					    	try
					    	{
					    	    input = new FileInputStream(binaryFile);
					    	    byte[] buffer = new byte[1024];
					    	    
					    	    for (int length = 0; (length = input.read(buffer)) > 0; ) {
					    	        output.write(buffer, 0, length);
					    	    }
					    	    // Don't close output, else we can't write anything after the binary data.
					    	    output.flush();
					    		
					    	}
					    	finally {
					    	    if (input != null) try { input.close(); } catch (IOException logOrIgnore) {}
					    	}
					    	
					    	// The CRLF after the bytes ends the part before the next boundary or
					    	// the closing marker.
					    	writer.append(CRLF);
					    }

					    
					    // End of multipart/form-data.
					    writer.append("--" + boundary + "--").append(CRLF);
					    writer.flush();
					}
					finally
					{
						// Closing the writer also closes the connection's output stream that it
						// wraps, which finishes the request body.
						if(writer != null)writer.close();
					}
				}
			}
			
			//check response code here
			int ResponseCode =urlconn.getResponseCode(); 
			  
			// getResponseCode gives -1 when the reply is not valid HTTP. That code, 404 and 500
			// become IOExceptions here, while other codes go on to the body read.
			if(ResponseCode == -1)
		    {
				 throw new IOException("Invalid Server Response ");
		    }
			
			if(ResponseCode==HttpURLConnection.HTTP_NOT_FOUND || ResponseCode ==HttpURLConnection.HTTP_SERVER_ERROR)
		    {
				 throw new IOException("Invalid Server Response: " + ResponseCode);
		    }
			
			BufferedReader input = null;
			
			try
			{
				
				input = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
				line = input.readLine();
				
				while(line != null)
				{
					// Every line gets a trailing \n, the last one included, unlike the joining
					// done in readFile.
					response = response + line + "\n";
					line  = input.readLine();
				}
			}
			finally
			{
				if(input!=null)
				{
					try
					{
						input.close();
					}
					catch(IOException e)
					{
						//ignore issue
					}
				}
			}

			return response;
		}
		catch (MalformedURLException me) 
		{
			// MalformedURLException is a subclass of IOException, so its handler has to come
			// before the IOException one for the code to compile.
			System.out.println("MalformedURLException: " + me.getMessage());
			
			if(debug)
			{
				me.printStackTrace(System.out);
			}
			
			if(throwerror)
			{
				throw me;
			}
			else
			{
				return null;
			}
		} 
		catch (IOException ioe) 
		{
			System.out.println("IOException:Connecting to Server " + ioe.getMessage());
			if(debug)
			{
				ioe.printStackTrace(System.out);
			}
			
			// With throwerror false, every failure ends as a null return after the message is
			// printed.
			if(throwerror)
			{
				throw ioe;
			}
			else
			{
				return null;
			}
		}
		catch(Exception ex)
		{
			System.out.println("Exception:Connecting to Server " + ex.getMessage());
			
			if(debug)
			{
				ex.printStackTrace(System.out);
			}
			
			if(throwerror)
			{
				throw ex;
			}
			else
			{
				return null;
			}
		}
	}
	

	public static String fopen_file(String weburl)
	{
		String a = null;
		
		try
		{
			a = fopen_file(weburl, false, false);
		} 
		catch (Exception l) 
		{
			l.printStackTrace(System.out);
		}
		
		return a;
	
	}
	
	/**
	 * Uses a plain URLConnection without casting to HttpURLConnection, so any scheme the URL
	 * supports can be read, and no response code is checked.
	 */
	public static String fopen_file(String weburl,boolean debug,boolean throwerror) throws Exception
	{
		URL url = null;
		
		try
		{
		
			String response = "";
			String line;
			
			if(debug)
			{
				System.out.println("Openng:" + weburl);
			}
			
			url = new URL(weburl);
			URLConnection urlconn = url.openConnection();
			
			BufferedReader input = null;
			
			try
			{
				
			  input = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
			  line = input.readLine();
			
			  while(line != null)
			  {
				  // As in fopen_, each line keeps a trailing \n.
				  response = response + line + "\n";
				  line  = input.readLine();
			  }
			}
			finally
			{
				if(input!=null)
				{
					try
					{
						input.close();
					}
					catch(IOException e)
					{
						//ignore issue
					}
				}
			}

			return response;
		}
		catch (MalformedURLException me) 
		{
			System.out.println("MalformedURLException: " + me.getMessage());
			
			if(debug)
			{
				me.printStackTrace(System.out);
			}
			
			if(throwerror)
			{
				throw me;
			}
			else
			{
				return null;
			}
		} 
		catch (IOException ioe) 
		{
			System.out.println("IOException:Connecting to Server " + ioe.getMessage());
			if(debug)
			{
				ioe.printStackTrace(System.out);
			}
			
			if(throwerror)
			{
				throw ioe;
			}
			else
			{
				return null;
			}
		}
		catch(Exception ex)
		{
			System.out.println("Exception:Connecting to Server " + ex.getMessage());
			
			if(debug)
			{
				ex.printStackTrace(System.out);
			}
			
			if(throwerror)
			{
				throw ex;
			}
			else
			{
				return null;
			}
		}
	}
	
	public static long time()
	{
		// Milliseconds since the epoch, the same value that System.currentTimeMillis gives.
		return new Date().getTime();
	}
	

}
