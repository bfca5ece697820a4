/*
 * Static helpers for repeated string replacement, date stamps, writing to a PrintWriter,
 * whole-file reads and writes, finding an unused numbered file name, and fetching a URL's body.
 * The fetch overloads all funnel into the five-argument fopen_, which picks a GET, a url-encoded
 * POST or a multipart POST from its arguments, while fopen_file reads any URL with a plain GET.
 * Network errors are printed to standard output and become a null result unless the caller asks
 * for them to be thrown.
 */
package com.zentenia.baseandroidclient.tools;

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

@SuppressWarnings("unused")
public class SaveDataAs {

	public static String str_replace(String find, String replace, String str) {
		return str.replace(find, replace);
	}

	/**
	 * Each pattern is replaced in turn, so later patterns also see text produced by earlier
	 * replacements; a null finds leaves str unchanged, and a null entry throws inside str_replace
	 * and is skipped by the empty catch.
	 */
	public static String str_replace(String finds[], String replace,
			String str) {
		int idx = count(finds);
		for (int i = 0; i < idx; i++) {
			try {
				str = str_replace(finds[i], replace, str);
			} catch (Exception e) {
			}
		}
		return str;
	}

	/**
	 * The loop counts only finds; e.g. finds {"a","b"} with replaces {"x"} turns "ab" into "xb",
	 * because reading the missing replaces[1] throws and that pair is skipped.
	 */
	public static String str_replace(String finds[], String replaces[], String str) {
		int idx = count(finds);
		for (int i = 0; i < idx; i++) {
			try {
				str = str_replace(finds[i], replaces[i], str);
			} catch (Exception e) {
			}
		}
		return str;
	}

	public static int count(Object[] arrays) {
		if (arrays == null)
			return 0;
		else
			return arrays.length;
	}
	
	public static String Date() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	/**
	 * hh is a 12-hour hour, so the aaa AM/PM marker is what tells morning from afternoon; both
	 * stamps use the default locale and time zone.
	 */
	public static String DateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa");
		return sdf.format(new Date());
	}

	public static void echo2(PrintWriter ps, String txt) {
		echo(ps, txt);
	}

	public static void echo(PrintWriter ps, String txt) {
		ps.print(txt);
	}

	/**
	 * PrintWriter.print(Object) writes String.valueOf, so a null object prints as "null".
	 */
	public static void echo(PrintWriter ps, Object txt) {
		ps.print(txt);
	}

	/**
	 * The flush pushes the text out at once instead of leaving it in the writer's buffer.
	 */
	public static void echoFlush(PrintWriter ps, String txt) {
		ps.print(txt);
		ps.flush();
	}

	public static String file_get_contents(String fName) {
		return readFile(fName);
	}

	public static String readFile(String fName) {
		return readFile(new File(fName));

	}

	// Returns the lines joined by "\n", or null for an empty or unreadable file.
	public static String readFile(File file) {
		try {
			BufferedReader input = new BufferedReader(new FileReader(file));
			String contents = null;
			String line = null;
			// A "\n" goes before every line but the first, so there is no trailing newline: lines
			// "a" and "b" give "a\nb".
			while ((line = input.readLine()) != null) {
				if (contents != null)
					line = contents + "\n" + line;
				contents = line;
			}
			input.close();
			return contents;
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeFile(String fName, String content) throws Exception {
		writeFile(new File(fName), content);
	}

	/**
	 * FileWriter replaces any existing content and uses the platform default charset.
	 */
	public static void writeFile(File file, String content) throws Exception {
		FileWriter f = new FileWriter(file);
		f.write(content);
		f.flush();
		f.close();
	}

	public static String checkfileexistandincrement(String fln, int index) {
		return checkfileexistandincrement(fln, index, fln);
	}

	/**
	 * Each retry builds its name from orig, not from the last candidate, so suffixes don't pile
	 * up: with orig "/d/a.txt", index 0 and both "/d/a.txt" and "/d/a_1.txt" present, it tries
	 * "/d/a_1.txt" and returns "/d/a_2.txt".
	 */
	public static String checkfileexistandincrement(String fln, int index, String orig) {
		File f = new File(fln);
		if (f.exists()) {
			int i = index + 1;
			// The extension is the text from the name's last dot, or empty when it has none.
			int dot = orig.lastIndexOf(".");
			// Comparing with the last slash stops a dot in a folder name, as in "/d.x/a", from
			// being taken as the extension.
			String extension = dot > orig.lastIndexOf("/") ? orig.substring(dot) : "";
			return checkfileexistandincrement(orig.substring(0,
					orig.length() - extension.length())
					+ "_" + i + extension, i, orig);
		} else
			return fln;
	}

	/**
	 * A GET without logging; failures give null.
	 */
	public static String fopen_(String url) {
		try {
			return fopen_(url, null, null, false, false);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return null;
		}
	}

	/**
	 * Non-null content makes this a url-encoded POST, null content a GET.
	 */
	public static String fopen_(String url, String content) throws Exception {
		return fopen_(url, content, null, false, false);
	}

	public static String fopen_(String url, String content, File file[])
			throws Exception {
		return fopen_(url, content, file, false, false);
	}

	// Sends a POST (url-encoded, or multipart when files are given) if there is anything to send,
	// otherwise a GET, and returns the response body.
	public static String fopen_(String url, String content, File file[], boolean verbose, boolean throwerror)
			throws Exception {
		HttpURLConnection httpConn = null;
		if (verbose)
			System.out.println("Openng:" + url);
		try {
			httpConn = (HttpURLConnection) new URL(url).openConnection();
			// An empty file array counts as nothing to send, so null content with no files makes a
			// GET.
			if (content != null || (file != null && file.length > 0)) {
				httpConn.setRequestMethod("POST");
				httpConn.setDoOutput(true);
				if (file == null || file.length == 0) {
					httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpConn.getOutputStream());
					if (verbose)
						System.out.println("Writing to output stream:" + content);
					// content is non-null here, since no files were given, and is written as is,
					// so the caller must url-encode it beforehand.
					outputStreamWriter.write(content);
					outputStreamWriter.flush();
				} else {
					String charset = "UTF-8";
					// The current time in hex serves as the boundary, so that string must not
					// appear inside any part.
					String boundary = Long.toHexString(System.currentTimeMillis());
					httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream output = httpConn.getOutputStream();
					PrintWriter writer = null;
					try {
						writer = new PrintWriter(new OutputStreamWriter(output, charset), false);
						if(content!=null && content.isEmpty()==false)
							for (String pairs : content.split("&")) {
								// The limit of 2 keeps later "=" in the value: "a=1&b=x=y" gives
								// parts a as "1" and b as "x=y", while a pair with no "=" makes
								// keyval[1] throw, which ends in the generic catch below.
								String[] keyval = pairs.split("=", 2);
								String name = keyval[0];
								String value = keyval[1];
								writer.append("--" + boundary).append("\r\n");
								writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
								writer.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
								writer.append("\r\n");
								writer.append(value).append("\r\n");
							}

						// All files go under the same field name, binaryFile[], each with its own
						// part.
						for (File f : file) {
							writer.append("--" + boundary).append("\r\n");
							writer.append("Content-Disposition: form-data; name=\"binaryFile[]\"; filename=\""
									+ f.getName() + "\"").append("\r\n");
							String contentType = URLConnection.guessContentTypeFromName(f.getName());
							writer.append(
									"Content-Type: " + (contentType != null ? contentType : "application/octet-stream"))
									.append("\r\n");
							writer.append("Content-Transfer-Encoding: binary").append("\r\n");
							writer.append("\r\n");
							// The writer and the raw copy share one stream, so flushing here puts
							// the part headers ahead of the file bytes.
							writer.flush();
							InputStream input = null;
							try {
								input = new FileInputStream(f);
								byte[] buffer = new byte[1024];
								for (int length = 0; (length = input.read(buffer)) > 0;) {
									output.write(buffer, 0, length);
								}
								output.flush(); 
							} finally {
								if (input != null)
									try {
										input.close();
									} catch (IOException logOrIgnore) {
									}
							}
							// The CRLF ends the file part before the next boundary line.
							writer.append("\r\n");
						}
						// The boundary followed by "--" marks the end of the multipart body.
						writer.append("--" + boundary + "--").append("\r\n");
						writer.flush();
					} finally {
						// Closing the writer also closes the request stream before the response is
						// read.
						if (writer != null)
							writer.close();
					}
				}

			}

			// getResponseCode sends the request if it has not gone yet; -1 means no valid HTTP
			// status line came back.
			int responseCode = httpConn.getResponseCode();
			if (responseCode == -1)
				throw new IOException("Invalid Server Response ");
			// Only 404 and 500 are rejected here; other codes go on to getInputStream.
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_SERVER_ERROR)
				throw new IOException("Invalid Server Response: " + responseCode);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						httpConn.getInputStream()));
				String line = reader.readLine();
				String output = "";
				while (line != null) {
					// Unlike readFile, every line gets a trailing "\n", and an empty body gives
					// "".
					output += line + "\n";
					line = reader.readLine();
				}
				return output;
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException logOrIgnore) {
					}
			}
		} catch (MalformedURLException ex) {
			System.out.println("MalformedURLException: " + ex.getMessage());
			if (verbose)
				ex.printStackTrace(System.out);
			// When throwerror is false, errors are only logged and the method returns null.
			if (throwerror)
				throw ex;
		} catch (IOException ex) {
			System.out.println("IOException:Connecting to Server "
					+ ex.getMessage());
			if (verbose)
				ex.printStackTrace(System.out);
			if (throwerror)
				throw ex;
		} catch (Exception ex) {
			System.out.println("Exception:Connecting to Server "
					+ ex.getMessage());
			if (verbose)
				ex.printStackTrace(System.out);
			if (throwerror)
				throw ex;
		}
		return null;
	}

	public static String fopen_file(String url) {
		try {
			return fopen_file(url, false, false);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return null;
		}
	}

	/**
	 * Plain GET through any URLConnection; same error handling as fopen_, returning null unless
	 * throwerror is set.
	 */
	public static String fopen_file(String url, boolean verbose, boolean throwerror)
			throws Exception {
		BufferedReader reader = null;
		String total = "";
		if (verbose)
			System.out.println("Openng:" + url);
		try {
			// openConnection serves whatever scheme the URL names, and no HTTP status is checked
			// before reading.
			URLConnection conn = new URL(url).openConnection();
			{
				try {
					reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					String line = reader.readLine();
					while (line != null) {
						// Lines are joined as in fopen_, each ending in "\n".
						total += line + "\n";
						line = reader.readLine();
					}
					return total;
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (IOException logOrIgnore) {
						}
				}
			}
		} catch (MalformedURLException ex) {
			System.out.println("MalformedURLException: " + ex.getMessage());
			if (verbose)
				ex.printStackTrace(System.out);
			if (throwerror)
				throw ex;
		} catch (IOException ex) {
			System.out.println("IOException:Connecting to Server "
					+ ex.getMessage());
			if (verbose)
				ex.printStackTrace(System.out);
			if (throwerror)
				throw ex;
		} catch (Exception ex) {
			System.out.println("Exception:Connecting to Server "
					+ ex.getMessage());
			if (verbose)
				ex.printStackTrace(System.out);
			if (throwerror)
				throw ex;
		}
		return null;
	}

	/**
	 * Milliseconds since the epoch, the same clock the multipart boundary is taken from.
	 */
	public static long time() {
		return new Date().getTime();
	}
}
