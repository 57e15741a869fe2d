/*
 * Runs a signing client from the command line. main reads the version and server path from the
 * manifest, then getClient scans the arguments for help or debug flags, prints a start banner,
 * builds a multipart form holding the local IP address and version, and hands the original
 * arguments to SecureBootSign.main. The process exits with status 0 after signing, or 1 on any
 * exception. The debug flag is static shared state that other code can read through
 * getDebugModeFlag once the scan has run.
 */
package stc.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class ClientVersion {
    /**
     * Filled from the manifest in main; it stays empty if getClient is called directly.
     */
    private static String Version = "";
    private static String ServerPath = "";
    /**
     * Only ever set to true; nothing resets it.
     */
    private static boolean IsDebugMode = false;
    private static HttpPost httpPost = null;
    private static MultipartEntity reqEntity = null;
    private static int TryCnt = 21;
    
    private static boolean setDebugModeFlag()
    {
        // The assignment expression evaluates to true, so this method always returns true.
        return IsDebugMode = true;
    }
    
    public static boolean getDebugModeFlag()
    {
        return IsDebugMode;
    }

    public static void main(String[] args) throws IOException  {  
        // Must run before getClient, because the banner and the form both use Version.
        Version = ManifestRead.getVersion();
        ServerPath = ManifestRead.getServerPath();
        getClient(args);
     }

    public static void getClient(String[] args) throws IOException, UnknownHostException {

        try{
            for ( int i = 0; i < args.length; i++ ) {
                    // Matching ignores case; help prints usage and returns without signing or
                    // calling System.exit.
                    if ( args[i].toLowerCase().equals("-h") || args[i].toLowerCase().equals("-help"))
                    {   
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
                        return;               
                    }
                    else if ( (args[i].toLowerCase().equals("-debug")) )
                    {
                        setDebugModeFlag();
                    }
            }
            
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long startnow = System.currentTimeMillis();
            String strNow = sdfNow.format(new Date(startnow));
            System.out.println("signing : start : "+strNow);
            System.out.println("signing : client version : "+Version);
                        
            // Throws UnknownHostException if the local host name cannot be resolved, which the
            // first catch handles.
            InetAddress  addr = InetAddress.getLocalHost();
            reqEntity = new MultipartEntity();
            reqEntity.addPart("Ip", new StringBody(addr.getHostAddress()));
            reqEntity.addPart("Version", new StringBody(Version));
            
            // Receives every argument unchanged, including -debug.
            SecureBootSign.main(args);
            System.exit(0);

       }

        catch (UnknownHostException e) {
            System.out.println("error : check network host name: cat /etc/hosts ");
            System.exit(1);
         } catch (Exception e) {
            System.out.println("error : get signclient failed: "+e.getMessage());
            System.exit(1);
         }
     }
}
