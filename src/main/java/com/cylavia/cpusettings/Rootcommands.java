/*
 * Static helpers that run commands in a root shell started with su, and that read or write one
 * line of a file directly. The su helpers send text to the shell's stdin and end it with exit.
 * execute and executeWithResult do not wait for the process, while runRootCommand waits and
 * returns whether the exit status is 0. The file helpers report failure by returning null or false
 * instead of throwing.
 */
package com.cylavia.cpusettings;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Rootcommands {

	private static final String TAG = "Utils";

    
    public static void execute(String cmd) throws IOException 
    {
        // cmd is written verbatim with no newline added, so a caller must end it with "\n" or the
        // appended exit lands on the same line; reboot does end its command that way.
        Process process = Runtime.getRuntime().exec("su");
        DataOutputStream os = new DataOutputStream(process.getOutputStream());
        os.writeBytes(cmd);
        os.writeBytes("exit\n");  
        os.flush();
    }

    
    public static String executeWithResult(String cmd) throws IOException 
    {
        // Returns the first line the shell prints, or null if it prints nothing, and blocks until
        // one of those happens; cmd needs its own trailing newline, as in execute.
        Process process = Runtime.getRuntime().exec("su");
        DataOutputStream os = new DataOutputStream(process.getOutputStream());
        DataInputStream dis = new DataInputStream(process.getInputStream()); 
        os.writeBytes(cmd);
        os.writeBytes("exit\n");  
        os.flush();
        return dis.readLine();
    }
    
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
    public static String fileReadOneLine(String filename) {
        BufferedReader br;
        String line = null;
        try {
            // Reads only the first line; any failure is logged, and null is returned.
            br = new BufferedReader(new FileReader(filename), 512);
            try {
                line = br.readLine();
            } finally {
                br.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "IO Exception when reading /sys/ file", e);
        }
        return line;
    }

    public static boolean fileWriteOneLine(String fname, String value) {
        try {
            // FileWriter truncates the file first, and value is written without a trailing
            // newline.
            FileWriter fw = new FileWriter(fname);
            try {
                fw.write(value);
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error writing to " + fname + ". Exception: ", e);
            return false;
        }
        return true;
    }
    
    
    public static DataOutputStream getRootShell() throws IOException 
    {
    	// The caller owns the returned stream and must write exit and flush it to end the shell;
    	// the Process is not returned, so its exit status cannot be read.
    	Process process = Runtime.getRuntime().exec("su");
        return new DataOutputStream(process.getOutputStream()); 
    }

    public static void reboot()
    {
    	try {
			Rootcommands.execute("reboot" + "\n" + "exit\n");
		} catch (IOException e) {
			e.printStackTrace();
        }
    	
    }

    public static boolean runRootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try{
            // Unlike execute, this method adds the newline itself and waits for the shell, so the
            // status read after finally is the final one.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            Log.d("*** DEBUG ***", "Unexpected error: " + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // Destroying a process that waitFor has already seen finish leaves the exit value
                // read below unchanged.
                process.destroy();
            } catch (Exception e) {
                
            }
        }
        // su exits nonzero when root is refused or the command fails.
        return process.exitValue() == 0;
    }
    
}
