/*
 * Reads and writes cpu0's cpufreq settings in sysfs. Reads run cat in a subprocess or open the
 * file with a FileReader, and use only the first line. Lists are built by splitting that line on
 * spaces. Writes start a su shell, send it an echo redirect into the target file followed by exit,
 * wait for it, and report success as a zero exit status. Frequencies stay in kHz, as the kernel
 * lists them, except where toMHz formats the current frequency for display.
 */
package com.cylavia.cpusettings;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Cpusetting {
	private final String TAG = "SetCPU";

	/**
	 * Used only to build the write commands; the read methods spell out the same directory in
	 * their own paths.
	 */
	private final String cpuFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq";
	private static final String PERFORMANCE_GOVERNOR = "performance";
	private static final String USERSPACE_GOVERNOR = "performance";
	private static final String ONDEMAND_GOVERNOR = "performance";
	private static final String CONSERVATIVE_GOVERNOR = "performance";
	private static final String POWER_SAVE_GOVERNOR = "performance";

	
	public String getCpuCurGovernor()
	{
		// Returns "" only when starting cat throws; when cat prints nothing, for instance because
		// the file is absent, readLine gives null and null is returned.
		String governorString="";
        try { 
            Process process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"); 
            DataInputStream dis = new DataInputStream(process.getInputStream()); 
            governorString = dis.readLine();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace(); 
        }
        return governorString;
	}
	
	public String getCpufrequency()
	{
		// Called every 500 ms by the activity's poller. A missing or unreadable file returns "".
		// When toMHz cannot parse the line, that exception is also caught, and the raw line,
		// possibly null, is returned instead of a MHz string.
		String cpufre="";
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"),512);
			try {
				cpufre=reader.readLine();
				cpufre = toMHz(cpufre);
			} finally
			{
				// Closing in finally releases the file even when toMHz throws.
				reader.close();
			}
		} catch (Exception e) {
		}
	
		return cpufre;
		
	}
	
	public String getCpufrequency2()
	{
		// Reads the same value as getCpufrequency through a cat subprocess. Only IOException is
		// caught, so a null or non-numeric line makes toMHz throw NumberFormatException to the
		// caller.
		String cpufre="";
        try { 
            Process process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"); 
            DataInputStream dis = new DataInputStream(process.getInputStream()); 
            cpufre = dis.readLine();
            process.destroy();
            cpufre = toMHz(cpufre);
        } catch (IOException e) {
            e.printStackTrace(); 
        }
        return cpufre;
	}

	
	public List<String> readCpuGovernors() {
		String governorString="";
		List<String> governor;
		 governor = new ArrayList<String>();
        try { 
            Process process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors"); 
            DataInputStream dis = new DataInputStream(process.getInputStream());   
            governorString = dis.readLine();
            process.destroy();
            // null when the file is missing; the list then stays empty.
            if (governorString == null) {
            	return governor;
            }
            String[] temp;
            // "ondemand performance" gives ["ondemand", "performance"]; split drops trailing empty
            // strings, so a trailing space adds no entry.
            temp = governorString.split(" ");
            for (int i = 0; i < temp.length; i++) {
            	governor.add(temp[i]);
			}
            
        } catch (IOException e) {
            Log.i(TAG, "readCpuGovernors: read CPU Governors failed!"); 
        }
        return governor;
	}
	
	public List<String> readCpufrequency()
	{
		String cpufre="";
		// Parsed like readCpuGovernors. Entries stay kHz strings such as "1200000", because the
		// activity writes them back verbatim to scaling_max_freq and scaling_min_freq. An
		// IOException yields an empty list without logging.
		List<String> cpufrelist = new ArrayList<String>();
		try 
        { 
	           Process process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies"); 
	           DataInputStream dis = new DataInputStream(process.getInputStream()); 
	            cpufre = dis.readLine();
	            process.destroy();
	           
	            if (cpufre == null) {
	            	return cpufrelist;
	            }
	            String[] temp;
	            temp = cpufre.split(" ");
	            for (int i = 0; i < temp.length; i++) {
	            	cpufrelist.add(temp[i]);
				}  
			}
         catch (IOException e) {
		}
        return cpufrelist;
	}
	
	/**
	 * Integer division truncates: "1599999" becomes "1599 MHz" and "1200000" becomes "1200 MHz". A
	 * null or non-numeric string throws NumberFormatException.
	 */
	public String toMHz(String khzString) {
		//转成整数
        return "" + (Integer.valueOf(khzString) / 1000) + " MHz";
    }

    public boolean writeCpuGovernor(String governor){

    	// The value is placed unquoted into the shell line; the activity passes names read from
    	// scaling_available_governors.
    	String command = "echo "+governor+" > "+ cpuFreqPath + "/scaling_governor";
    	Log.i(TAG, "command: " + command);
    	
    	try {
	    	Process p = Runtime.getRuntime().exec("su");
	    	DataOutputStream os = new DataOutputStream(p.getOutputStream());
	    	// The command and exit go in through su's stdin; without the exit line the shell would
	    	// keep waiting for input, and waitFor would not return.
	    	os.writeBytes(command + "\n");
	    	os.writeBytes("exit\n");  
	    	os.flush();
	    	
	    	p.waitFor();
	    	
	    	Log.i(TAG, "exit value = " + p.exitValue());
	    	return p.exitValue() == 0;
	    	
    	} catch(IOException e){    		
    		Log.i(TAG, "writeCpuGovernor: write CPU Governor(" + governor + ") failed!");
    		return false;
    	} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag so code later on this thread can still see the
			// interrupt.
			Thread.currentThread().interrupt();
		}
    	
    	// The shell exits with the echo's status, and su with a nonzero one when root is refused;
    	// only an interrupted wait gets here, and it counts as a failure.
    	return false;   	
    }
    

    public boolean writeCpufrequencyMax(String frequency){

    	// Uses the same su sequence and result rules as writeCpuGovernor, writing a kHz string
    	// such as "1200000" into scaling_max_freq; the activity ignores the result.
    	String command = "echo "+frequency+" > "+ cpuFreqPath + "/scaling_max_freq";
    	Log.i(TAG, "command: " + command);
    	
    	try {
	    	Process p = Runtime.getRuntime().exec("su");
	    	DataOutputStream os = new DataOutputStream(p.getOutputStream());
	    	os.writeBytes(command + "\n");
	    	os.writeBytes("exit\n");  
	    	os.flush();
	    	
	    	p.waitFor();
	    	
	    	Log.i(TAG, "exit value = " + p.exitValue());
	    	return p.exitValue() == 0;
	    	
    	} catch(IOException e){    		
    		Log.i(TAG, "writeCpuGovernor: write CPU Governor(" + frequency + ") failed!");
    		return false;
    	} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
    	
    	return false;   	
    	
    }

    public boolean writeCpufrequencyMin(String frequency){
    
    	// Mirrors writeCpufrequencyMax for scaling_min_freq.
    	String command = "echo "+frequency+" > "+ cpuFreqPath + "/scaling_min_freq";
    	Log.i(TAG, "command: " + command);
    	
    	try {
	    	Process p = Runtime.getRuntime().exec("su");
	    	DataOutputStream os = new DataOutputStream(p.getOutputStream());
	    	os.writeBytes(command + "\n");
	    	os.writeBytes("exit\n");  
	    	os.flush();
	    	
	    	p.waitFor();
	    	
	    	Log.i(TAG, "exit value = " + p.exitValue());
	    	return p.exitValue() == 0;
	    	
    	} catch(IOException e){    		
    		Log.i(TAG, "writeCpuGovernor: write CPU Governor(" + frequency + ") failed!");
    		return false;
    	} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
    	
    	return false;   	
    	
    }



}
