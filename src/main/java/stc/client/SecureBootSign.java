/*
 * Command-line client that checks signing options, builds a multipart upload of the input binary,
 * optional config parts and certificate file, posts it to a signing server and writes the returned
 * bytes to the output path. main works in two phases: first it validates each option and fills one
 * shared MultipartEntity, then it retries the upload up to TryCnt times, sorting failures by text
 * in the status line or exception message. Error and Error2 post a failure report using the static
 * ip, macAddr and triggerID that main loads first, so those fields should be set before either is
 * called. Each outcome ends in System.exit, and the code tells the kind of failure.
 */
package stc.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.omg.CORBA.portable.UnknownException;

/**
 * Holds only static state; main is the entry point and the other methods are helpers it calls.
 */
public class SecureBootSign {
	/**
	 * Base URL of the signing server, loaded from the manifest at the start of main and replaced
	 * by the -st option; both the signing request and error reports append their endpoint paths to
	 * it.
	 */
	private static String ServerPath = "";
	/**
	 * ip, macAddr and triggerID are loaded from RegisteryListRead before argument parsing and sent
	 * with the signing request and every error report; until then they hold empty strings.
	 */
	private static String ip = "";
	private static String macAddr = "";
	private static String triggerID = "";

	/**
	 * Total number of upload attempts; the last attempt never retries, so at most 20 retry
	 * messages appear.
	 */
	private static int TryCnt = 21;

	/**
	 * Prints the client's identity after a failure; the fields start as empty strings, so a call
	 * before they are loaded prints blank values.
	 */
	public static void errorPrintInfo(){
		if ( ip != null ) System.out.println("[error info] IP : " + ip);
		if ( macAddr != null ) System.out.println("[error info] MAC : " + macAddr);
	}

	/**
	 * Exit codes: 0 after a signed file is saved, 2 for option errors, 3 for certificate errors, 4
	 * when the server reports a permission or model problem, 6 when the attempts run out or the
	 * send block throws, and 1 for other server errors or any exception while building the
	 * request.
	 */
	public static void main(String[] args) throws IOException, UnknownException {
		ServerPath = ManifestRead.getServerPath();

		String dirFlag = RegisteryListRead.getDirFlag();
		// Working directory plus the separator from RegisteryListRead; it is passed with each
		// option path to FileUtil.getCanonicalPath.
		String userDir = System.getProperty("user.dir")+dirFlag;
		Properties properties = RegisteryListRead.get();

		// This client sends the error reports and is shut down on exit; the signing request itself
		// goes through a new client on each attempt.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = null;

		// One entity collects every part, and error reports reuse it, so a report also carries
		// whatever parts were added before the failure.
		MultipartEntity reqEntity = new MultipartEntity();

		String runtype = null;
		String model = null;
		String input = null;
		String output = null;
		String conf_bin = null;
		String conf_txt = null;
		String conf_str = null;
		String certificate = null;
		String saveFileName = null;

		String errMsg = null;
		String serverTest = null;

		File inputFile = null;

		//read options and build the request
		try{
			ip = RegisteryListRead.getAddress("ip");
			macAddr = RegisteryListRead.getAddress("macAddr");
			triggerID = RegisteryListRead.getTriggerID();

			if (ClientVersion.getDebugModeFlag()){
				System.out.println("[debug mode] ip : " + ip);
				System.out.println("[debug mode] mac : " + macAddr);
				System.out.println("[debug mode] OS : " + System.getProperty("os.name"));
			}

			// Property keys are looked up in upper case, so these read USER and HOME; they decide
			// the certificate path further down.
			String user = properties.getProperty("user".toUpperCase());
			String home = properties.getProperty("home".toUpperCase());
			int j=0;
			// Options are expected as name/value pairs: each option reads its value from args[j],
			// and the next pass still visits that value as args[i], where no option branch matches
			// it.
			for(int i=0; i<args.length; i++){
				j = i+1;

				if(args[i].toLowerCase().equals("-runtype")){
					// An option given as the last argument has no value; reporting and exiting
					// here keeps args[j] from being read past the end of the array.
					if(j == args.length) {
						errMsg = "There is no "+args[i].replaceAll("-", " ");
						Error(httpclient, httppost, reqEntity, errMsg);
						System.exit(2);
					}

					// The value must be non-empty and must not itself be an option name, so
					// '-model -input a.bin' stops here with 'There is no model!!' instead of
					// taking -input as the model.
					if(!args[j].equals("") & args[j] != null & nameCheck(args[j])){
						runtype = args[j];
						System.out.println("signing : runtype -> "+runtype);
					}else{
						errMsg = "There is no runtype!!";
						Error(httpclient, httppost, reqEntity, errMsg);
						System.out.println("Please read this page : "+ManifestRead.getFAQUrl());
						System.exit(2);
					}
				}else if(args[i].toLowerCase().equals("-model")){
					if(j == args.length) {
						errMsg = "There is no "+args[i].replaceAll("-", " ");
						Error(httpclient, httppost, reqEntity, errMsg);
						System.exit(2);
					}

					if(!args[j].equals("") & args[j] != null & nameCheck(args[j])){
						model = args[j];
						System.out.println("signing : model -> "+model);
					}else{
						errMsg = "There is no model!!";
						Error(httpclient, httppost, reqEntity, errMsg);
						System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
						System.exit(2);
					}
				}else if(args[i].toLowerCase().equals("-input")){
					if(j == args.length) {
						errMsg = "There is no "+args[i].replaceAll("-", " ");
						Error(httpclient, httppost, reqEntity, errMsg);
						System.exit(2);
					}

					if(!args[j].equals("") & args[j] != null & nameCheck(args[j])){
						input = args[j];
						System.out.println("signing : inputfile -> "+input);
					}else{
						errMsg = "There is no input binary. Please check your build error on upper side log at first";
						Error(httpclient, httppost, reqEntity, errMsg);
						System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
						System.exit(2);
					}
				}else if(args[i].toLowerCase().equals("-output")){
					if(j == args.length) {
						errMsg = "There is no "+args[i].replaceAll("-", " ");
						Error(httpclient, httppost, reqEntity, errMsg);
						System.exit(2);
					}

					if(!args[j].equals("") & args[j] != null & nameCheck(args[j])){
						output = args[j];
						System.out.println("signing : outputfile -> "+output);
					}else{
						errMsg = "There is no output file!!";
						Error(httpclient, httppost, reqEntity, errMsg);
						System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
						System.exit(2);
					}
				}else if(args[i].toLowerCase().equals("-conf_str")){
					if(j == args.length) {
						errMsg = "There is no "+args[i].replaceAll("-", " ");
						Error(httpclient, httppost, reqEntity, errMsg);
						System.exit(2);
					}

					if(!args[j].equals("") & args[j] != null & nameCheck(args[j])){
						conf_str = args[j];
					}else{
						errMsg = "There is no conf_str!!";
						Error(httpclient, httppost, reqEntity, errMsg);
						System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
						System.exit(2);
					}
				}else if(args[i].toLowerCase().equals("-conf_bin")){
					if(j == args.length) {
						errMsg = "There is no "+args[i].replaceAll("-", " ");
						Error(httpclient, httppost, reqEntity, errMsg);
						System.exit(2);
					}

					if(!args[j].equals("") & args[j] != null & nameCheck(args[j])){
						conf_bin = args[j];
					}else{
						errMsg = "There is no conf_bin!!";
						Error(httpclient, httppost, reqEntity, errMsg);
						System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
						System.exit(2);
					}
				}else if(args[i].toLowerCase().equals("-conf_txt")){
					if(j == args.length) {
						errMsg = "There is no "+args[i].replaceAll("-", " ");
						Error(httpclient, httppost, reqEntity, errMsg);
						System.exit(2);
					}

					if(!args[j].equals("") & args[j] != null & nameCheck(args[j])){
						conf_txt = args[j];
					}else{
						errMsg = "There is no conf_txt!!";
						Error(httpclient, httppost, reqEntity, errMsg);
						System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
						System.exit(2);
					}
				}
				else if(args[i].toLowerCase().equals("-st")){
					if(j == args.length) {
						errMsg = "There is no "+args[i].replaceAll("-", " ");
						Error(httpclient, httppost, reqEntity, errMsg);
						System.exit(2);
					}

					if(!args[j].equals("") & args[j] != null & nameCheck(args[j])){
						serverTest = args[j];
						System.out.println("signing : server_test -> "+serverTest);

						// A value of three digits, an underscore and a port from 7001 to 7005
						// selects a fixed test host: '123_7003' gives a host ending in .123 on
						// port 7003. Any other value keeps the manifest server path.
						if(serverTest.matches("[0-9]{3}_700[1-5]")){
							ServerPath = "http://10.90.120."+serverTest.split("_")[0]+":"+serverTest.split("_")[1];
						}else{
							ServerPath = ManifestRead.getServerPath();
						}
					}else{
						errMsg = "There is no server ip!!";
						Error(httpclient, httppost, reqEntity, errMsg);
						System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
						System.exit(2);
					}
				}

				// Rejects an unknown option at an even position: with '-model m -foo x', index 2
				// holds -foo, which starts with '-' and is not a known name, so the run stops with
				// 'Check option names'. Values at odd positions are not checked here, and known
				// names such as -debug pass because nameCheck returns false for them.
				if(args[i].startsWith("-") & i%2 == 0 && nameCheck(args[i])){
					errMsg = "Check option names : "+args[i];
					Error(httpclient, httppost, reqEntity, errMsg);
					System.exit(2);
				}
			}

			// Required options are checked in the order runtype, model, input, output, so the
			// first missing one is the one reported; the identity parts are added together with
			// runtype.
			if(runtype!=null){
				reqEntity.addPart("runtype", new StringBody(runtype));
				reqEntity.addPart("ip", new StringBody(ip));
				reqEntity.addPart("macAddr", new StringBody(macAddr));
				reqEntity.addPart("triggerID", new StringBody(triggerID));
			}else{
				errMsg = "Please check your runtype";
				Error(httpclient, httppost, reqEntity, errMsg);
				System.exit(2);
			}

			if(model!=null){
				reqEntity.addPart("model", new StringBody(model));
			}else{
				errMsg = "Please check your model";
				Error(httpclient, httppost, reqEntity, errMsg);
				System.exit(2);
			}

			if(input!=null){
				// The path is checked for existence before it is attached; inputFile is kept so
				// the send phase can print its size and fall back to its name.
				String file_path = FileUtil.getCanonicalPath(input, userDir);

				if(FileUtil.isExists(file_path)){
					reqEntity.addPart("input", new FileBody(new File(file_path)));
					inputFile = new File(file_path);
				}else{
					errMsg = "There is no input binary. Please check your build error on upper side log at first";
					Error2(httpclient, httppost, reqEntity, errMsg);
					System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
					System.exit(2);
				}

			}else{
				errMsg = "Please check your input";
				Error(httpclient, httppost, reqEntity, errMsg);
				System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
				System.exit(2);
			}

			if(output!=null){
				// output check
				String file_path = FileUtil.getCanonicalPath(output, userDir);
				// Splits at the last separator: with '/' and '/home/sign/out.bin', dir is
				// '/home/sign' and output_name is 'out.bin', the +1 skipping one separator
				// character. Only the directory must exist; only the name is sent, and the full
				// path is where the result is written.
				String dir = file_path.substring(0, file_path.lastIndexOf(dirFlag));

				if(FileUtil.isExists(dir)){
					String output_name = file_path.substring(file_path.lastIndexOf(dirFlag)+1, file_path.length());
					reqEntity.addPart("output", new StringBody(output_name));
					saveFileName = file_path;
				}else{
					errMsg = "There is no output file directory!!";
					Error2(httpclient, httppost, reqEntity, errMsg);
					System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
					System.exit(2);
				}
			}else{
				errMsg = "Please check your output";
				Error(httpclient, httppost, reqEntity, errMsg);
				System.exit(2);
			}

			// conf_str, conf_bin and conf_txt are optional: an absent option adds no part, but a
			// given file path that does not exist ends the run.
			if(conf_str!=null){
				reqEntity.addPart("conf_str", new StringBody(conf_str));
			}

			if(conf_bin!=null){
				// conf_bin check
				String file_path = FileUtil.getCanonicalPath(conf_bin, userDir);

				if(FileUtil.isExists(file_path)){
					reqEntity.addPart("conf_bin", new FileBody(new File(file_path)));
				}else{
					errMsg = "There is no config binary file!!";
					Error2(httpclient, httppost, reqEntity, errMsg);
					System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
					System.exit(2);
				}
			}

			if(conf_txt!=null){
				// conf_txt check
				String file_path = FileUtil.getCanonicalPath(conf_txt, userDir);

				if(FileUtil.isExists(file_path)){
					reqEntity.addPart("conf_txt", new FileBody(new File(file_path)));
				}else{
					errMsg = "There is no config txt file!!";
					Error2(httpclient, httppost, reqEntity, errMsg);
					System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
					System.exit(2);
				}
			}

			if (ClientVersion.getDebugModeFlag()){
				String pwd = properties.getProperty("pwd".toUpperCase());
				String OS = System.getProperty("os.name").toLowerCase();
				System.out.println("[debug mode] OS : " + OS);
				System.out.println("[debug mode] HOME : " + home);
				System.out.println("[debug mode] USER : " + user);
				System.out.println("[debug mode] PWD : " + pwd);
			}

			// With USER set, the certificate is expected at <HOME>/.sign/<ip>_<USER>.txt and the
			// user name is sent too; otherwise the CERTIFICATE property names the file, passed
			// through getCanonicalPath with the working directory.
			if(user!=null){
				certificate = home+dirFlag+".sign"+dirFlag+ip+"_"+user+".txt";
				reqEntity.addPart("user", new StringBody(user));
			}else{
				certificate = properties.getProperty("certificate".toUpperCase());

				if(certificate == null){
					errMsg = "Environment variable is not registered certificate!";
					Error2(httpclient, httppost, reqEntity, errMsg);
					System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
					System.exit(3);
				}

				// certificate check
				certificate = FileUtil.getCanonicalPath(certificate, userDir);
			}

			if(certificate == null){

				errMsg = "Environment variable is not registered certificate.!";
				Error2(httpclient, httppost, reqEntity, errMsg);
				System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
				System.exit(3);

			}
			// An empty path is reported with the usage text, a missing file without it; both exit
			// with 3.
			if(certificate.equals("")){

				errMsg = "Environment variable is not registered certificate.!!";
				Error(httpclient, httppost, reqEntity, errMsg);
				System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
				System.exit(3);

			}else{
				if(FileUtil.isExists(certificate)){
					reqEntity.addPart("certificateFile", new FileBody(new File(certificate)));
				}else{
					errMsg = certificate+": There is no certificate file!!";
					Error2(httpclient, httppost, reqEntity, errMsg);
					System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
					System.exit(3);
				}
			}
		}catch(Exception e){
			System.out.println("error : "+e.getMessage());
			errorPrintInfo();
			System.exit(1);
		}

		//Send a message.
		try{

			// Declared outside the loop, so after a failed attempt it still holds the response of
			// an earlier attempt, if any, and the final error messages print that status line.
			HttpResponse response = null;
			// inputFile is always set when this point is reached, since a missing or nonexistent
			// input ends the first phase.
			System.out.println("signing : unsigned file size : "+inputFile.length() + " byte");
			System.out.println("signing : binary transfer start");

			// Each pass either exits or moves to the next attempt; when i equals TryCnt every
			// retry branch is skipped, so the last attempt ends the process.
			for(int i=1; i<=TryCnt; i++){
				try{
					HttpParams params = httpclient.getParams();
					// The request is executed through this new client, so the two timeout settings
					// made on client govern the upload; 500000 ms is about 8.3 minutes for both
					// connect and read.
					HttpClient client = new DefaultHttpClient();


					HttpConnectionParams.setSoTimeout(params, 500000);
					
					httpclient.getParams().setParameter("http.connection.timeout", 500000);
					httpclient.getParams().setParameter("http.socket.timeout", 500000);
					client.getParams().setParameter ("http.connection.timeout", 500000);
					client.getParams().setParameter ("http.socket.timeout", 500000);
					
					// The same reqEntity is attached on every attempt, so a retry resends every
					// part built in the first phase.
					httppost = new HttpPost(ServerPath+"/STServer/webApp/Certificate/SignCertificate/");

					httppost.setEntity(reqEntity);
					
					response = client.execute(httppost);
					HttpEntity resEntity = response.getEntity();
					
					// Success needs an entity and status 200; a 200 whose content length is 0 or
					// unknown (-1, as with chunked responses) takes the error branch below.
					if(resEntity!=null & response.getStatusLine().getStatusCode() == 200){

						if(resEntity.getContentLength() > 0){
							
							// With an empty output path, the result is written under the input
							// file's name, relative to the process's working directory.
							if(saveFileName.equals(""))
								saveFileName = inputFile.getName();
							
							InputStream inStream = resEntity.getContent();
							int read = 0;
							byte[] buffer = new byte[1024];
							File outFile = new File(saveFileName);
							FileOutputStream outStream = new FileOutputStream(outFile);
																		
							// Copies the body in 1 KB chunks until read returns -1 at end of
							// stream.
							while(-1 != (read = inStream.read(buffer))){
								outStream.write(buffer, 0, read);
							}
							
							if(inStream != null) inStream.close();
							if(outStream != null) outStream.close();
							
							System.out.println("signing : signing completed");
							// The size printed comes from the Content-Length header, not from
							// counting the bytes written.
							System.out.println("signing : signed file size : "+resEntity.getContentLength() + " byte");

						}else{
							// The server's 'Master Key is null' text is shown to the user as 'shut
							// down'.
							System.out.println(
									"error : "+response.getStatusLine().toString().replaceAll("Master Key is null", "shut down"));

							// Only a '500 Internal' status line is retried here; any other text,
							// or the last attempt, shuts down and exits with 1 on both of the
							// paths below.
							if(response.getStatusLine().toString().contains("500 Internal") && i != TryCnt){
								System.out.println("***** retry [count : "+i+"][code:7] *****");
							}else{
								errorPrintInfo();
								
								try{
									httpclient.getConnectionManager().shutdown();
								}catch(Exception e){
								}

								if(response.getStatusLine().toString().indexOf("Master Key is null") != -1){
									System.exit(1);
								}

								System.exit(1);
							}
							continue;
						}
					}
					else if(response != null){
						// Non-200 responses are sorted by substrings of the status line in this
						// order, and the first match wins.
						if(response.getStatusLine().toString().contains("refused") && i != TryCnt){
							System.out.println("warning : "+response.getStatusLine().toString());
							System.out.println("***** retry [count : "+i+"][code:8] *****");

							try{
								client.getConnectionManager().shutdown();
							}catch(Exception e){
							}
							continue;
						}else if(response.getStatusLine().toString().contains("failed") && i != TryCnt){
							System.out.println("warning : "+response.getStatusLine().toString());

							System.out.println("***** retry [count : "+i+"][code:9] *****");

							try{
								client.getConnectionManager().shutdown();
							}catch(Exception e){
							}
							continue;
						}else if(response.getStatusLine().toString().contains("500 Internal") && i != TryCnt){
							System.out.println("warning : "+response.getStatusLine().toString());

							System.out.println("***** retry [count : "+i+"][code:10] *****");

							try{
								client.getConnectionManager().shutdown();
							}catch(Exception e){
							}
							continue;
						}
						else if(response.getStatusLine().toString().contains("have permission") && i != TryCnt){
							System.out.println("error : "+response.getStatusLine().toString());
							System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
							errorPrintInfo();

							try{
								client.getConnectionManager().shutdown();
							}catch(Exception e){
							}

							System.exit(4);
						} else if (response.getStatusLine().toString().contains("no model on signing")) {
							System.out.println("error : "+response.getStatusLine().toString());
							System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
							errorPrintInfo();

							try{
								client.getConnectionManager().shutdown();
							}catch(Exception e){
							}

							System.exit(4);
						}
						else if(response.getStatusLine().toString().contains("Process exited")){
							String errout = response.getStatusLine().toString();
							// Keeps only the text before 'Process exited': a status line 'HTTP/1.1
							// 500 sign error Process exited 1' prints as 'HTTP/1.1 500 sign error
							// '.
							errout = errout.substring(0, errout.indexOf("Process exited"));
							System.out.println("error : "+errout+" SignTool was terminated abnormally.");
							System.out.println("※ Please write on the QnA Board : "+ManifestRead.getQNAUrl());
							errorPrintInfo();

							try{
								client.getConnectionManager().shutdown();
							}catch(Exception e){
							}
							System.exit(1);
						}else{
							System.out.println("error : "+response.getStatusLine().toString());
							errorPrintInfo();

							try{
								client.getConnectionManager().shutdown();
							}catch(Exception e){
							}
							System.exit(1);
						}
					}
					// Reached only after a successful save, since every other path above continues
					// or exits; the end time is printed and the process exits with 0.
					long endnow = System.currentTimeMillis();
					
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String endNow = sdfDate.format(new Date(endnow));
					System.out.println("signing : end : "+endNow);
					
					try{
						client.getConnectionManager().shutdown();
					}catch(Exception e){
					}
					System.exit(0);
				}catch(SocketTimeoutException e){
					if(i == TryCnt){
						System.out.println(
								"error : "+(response != null ? response.getStatusLine().toString() : String.valueOf(e.getMessage())).replaceAll("Master Key is null", "shut down"));
						errorPrintInfo();

						try{
							httpclient.getConnectionManager().shutdown();
						}catch(Exception e1){
						}
						System.exit(6);
					}else{
						System.out.println("***** retry [count : "+i+"][code:11] *****");
					}
				}catch(Exception e){
					if(i == TryCnt){
						System.out.println(
								"error : "+(response != null ? response.getStatusLine().toString() : String.valueOf(e.getMessage())).replaceAll("Master Key is null", "shut down"));
						errorPrintInfo();

						try{
							httpclient.getConnectionManager().shutdown();
						}catch(Exception e1){
						}
						System.exit(6);
					}else{
						System.out.println("warning : "+e.getMessage());
						if(String.valueOf(e.getMessage()).contains("refused")){
							System.out.println("***** retry [count : "+i+"][code:12] *****");
						}else if(String.valueOf(e.getMessage()).contains("failed")){
							System.out.println("***** retry [count : "+i+"][code:13] *****");
						}else if(String.valueOf(e.getMessage()).contains("500 Internal")){
							System.out.println("***** retry [count : "+i+"][code:14] *****");
						}else if(String.valueOf(e.getMessage()).contains("Broken pipe")){
							System.out.println("***** retry [count : "+i+"][code:15] *****");
						}else if(String.valueOf(e.getMessage()).contains("socket write error")){
							System.out.println("***** retry [count : "+i+"][code:16] *****");
						}
					}
				}
			}
		}catch(Exception e){
			// Handles anything thrown outside the per-attempt handlers and exits with 6.
			System.out.println("signing failed : server error");
			System.out.println("※ Please read this page : "+ManifestRead.getFAQUrl());
			errorPrintInfo();
			System.exit(6);
		}finally{
			try{
				// Shutdown failures are ignored here and in the loop, since the process is ending
				// either way.
				httpclient.getConnectionManager().shutdown();
			}catch(Exception e){
			}
		}
	}

	/**
	 * Posts an error report to the server's ClientError endpoint, prints its status line, then the
	 * usage text and identity. The httppost argument is only reassigned locally, so the caller's
	 * variable is unchanged. If the report cannot be sent, the IOException reaches main's first
	 * catch.
	 */
	public static void Error(HttpClient httpclient, HttpPost httppost, MultipartEntity reqEntity, String errMsg) throws IOException{
		reqEntity.addPart("ip", new StringBody(ip));
		reqEntity.addPart("macAddr", new StringBody(macAddr));
		reqEntity.addPart("errMsg", new StringBody(errMsg));
		reqEntity.addPart("triggerID", new StringBody(triggerID));

		//error report
		httppost = new HttpPost(ServerPath+"/STServer/webApp/Certificate/ClientError/");

		httppost.setEntity(reqEntity);
		HttpResponse response = httpclient.execute(httppost);
		System.out.println("error : "+response.getStatusLine().toString());

		System.out.println("");
		System.out.println("[ex]");
		System.out.println("java -jar signclient.jar -runtype ss_exynos_all -model GT-I9300_EUR_XX -input unsigned.bin -output signed.bin");
		System.out.println("[basic option]");
		System.out.println("  -runtype     sign runtype (ex: ss_sign_all, ss_exynos_all)");
		System.out.println("  -model\t   sign modelname (ex: GT-I9300_EUR_XX, GT-I9250_EUR_XX)");
		System.out.println("  -input       input filename( ex : boot.bin, /home/sign/boot.bin, ../../boot.bin)");
		System.out.println("  -output      output filename( ex : signed_boot.bin, /home/sign/signed_boot.bin, ../../signed_boot.bin)");
		System.out.println("[extended option]");
		System.out.println("  -conf_str    string config (ex: -conf_str SW_ID=0x0002, )");
		System.out.println("  -conf_bin    binary config file (ex: -conf_bin config.bin, -conf_bin /home/sign/config/config.bin, -conf_bin ../../config.bin)");
		System.out.println("  -conf_txt    txt config file (ex: -conf_txt config.txt, -conf_txt /home/sign/config/config.txt, -conf_txt ../../config.txt)");
		errorPrintInfo();
	}
	
	/**
	 * Sends the same report as Error but prints no usage text; main uses it for missing files and
	 * certificates, where the options themselves were well formed.
	 */
	public static void Error2(HttpClient httpclient, HttpPost httppost, MultipartEntity reqEntity, String errMsg) throws IOException{
		reqEntity.addPart("ip", new StringBody(ip));
		reqEntity.addPart("macAddr", new StringBody(macAddr));
		reqEntity.addPart("errMsg", new StringBody(errMsg));
		reqEntity.addPart("triggerID", new StringBody(triggerID));
		
		//error report
		httppost = new HttpPost(ServerPath+"/STServer/webApp/Certificate/ClientError/");

    	httppost.setEntity(reqEntity);
    	HttpResponse response = httpclient.execute(httppost);
    	System.out.println("error : "+response.getStatusLine().toString());
    	errorPrintInfo();
	}
	
	/**
	 * Returns false for any recognised option name, compared case-insensitively, and true for
	 * anything else. main uses it both to refuse an option name as a value and to flag unknown
	 * options; -debug and -st are listed, so neither can be taken as a value.
	 */
	public static boolean nameCheck(String value){
		if(value.toLowerCase().equals("-runtype")){
			return false;
		}else if(value.toLowerCase().equals("-model")){
			return false;
		}else if(value.toLowerCase().equals("-input")){
			return false;
		}else if(value.toLowerCase().equals("-output")){
			return false;
		}else if(value.toLowerCase().equals("-conf_str")){
			return false;
		}else if(value.toLowerCase().equals("-conf_bin")){
			return false;
		}else if(value.toLowerCase().equals("-conf_txt")){
			return false;
		}else if(value.toLowerCase().equals("-debug")){
			return false;
		}else if(value.toLowerCase().equals("-st")){
			return false;
		}

		// 일치하는 단어가 없음.
		return true;
	}

}
