/*
 * Lets the user view and change cpu0's CPU governor and its allowed maximum and minimum frequency,
 * all through Cpusetting. onCreate reads the available governors and frequencies into the dialog
 * arrays and shows the current governor. Each button opens a single-choice dialog, and the chosen
 * entry is written back through su. onStart starts a thread that posts the current frequency every
 * 500 ms to the handler, which updates the label on the main thread. It also restores the dialog
 * selections that onStop saved in system settings.
 */
package com.cylavia.cpusettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ActivitySeting extends Activity {


	private Button mBtWorktype;
	private Button mBtCPUmax;
	private Button mBtCPUmin;
	private TextView mTextCurrent;
	private TextView mTextcpuvalue;
	
	private String CPUtype;
	private String CPUfrequencymax;
	private String CPUfrequencymin;
	
	/**
	 * Governor names for the mode dialog, copied from AlltypeList in onCreate; the picked entry is
	 * passed as is to writeCpuGovernor.
	 */
	private String[] DialogItem;
	/**
	 * Frequency strings in kHz as read from sysfs, shared by the max and min dialogs; the picked
	 * string is written back unchanged.
	 */
	private String[] CPUDialogItem;
	private List<String> AlltypeList;
	private List<String> CPUAllfrequencyList;
	/**
	 * Preselected row of the mode dialog: set from the current governor in onCreate and replaced
	 * on each pick.
	 */
	private int Item;
	
	/**
	 * Last picked rows of the max and min dialogs, so they are indexes into CPUDialogItem, not
	 * frequencies; onStop saves them and onStart reads them back.
	 */
	private int MaxItem;
	private int MinItem;
	/**
	 * Loop flag for the polling thread: onStart sets it true and onStop sets it false, so the
	 * thread ends within about one 500 ms sleep after the screen stops. A thread that a later
	 * onStart has replaced in poller ends the same way, even if the flag is true again by then.
	 */
	private volatile Boolean IsRunning=true;
	/**
	 * Volatile so the polling thread sees the reference that onStart assigns on the main thread.
	 */
	private volatile Thread poller;
	
	/**** 选择的是第几个 ***/
	public int GetCurrenttype(List temp)
	{
		// Stores the current governor in CPUtype as a side effect, which onCreate then displays.
		// It returns that governor's index in temp, or 1 when it is absent: current "powersave" in
		// ["ondemand", "performance"] gives 1, the same as a match on "performance".
		int index = 1;
		Cpusetting Get = new Cpusetting();
		CPUtype = Get.getCpuCurGovernor();
		for (int i = 0; i < temp.size(); i++) {
			if (CPUtype.equals(temp.get(i))) {
				
				index = i;
				break;
			}
		}
		return index;
	}
	
	public int frequency(List test,int flag)
	{
		String fre;
		// flag 0 matches CPUfrequencymax and any other flag matches CPUfrequencymin; as in
		// GetCurrenttype, the result is the first matching index, or 1 when nothing matches.
		int index = 1;
		if (flag == 0) {
			fre= CPUfrequencymax;
		}else {
			fre = CPUfrequencymin;
		}
		for (int i = 0; i < test.size(); i++) {
			if (fre.equals(test.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	
	/**
	 * One instance is set on each of the three buttons; onClick tells them apart by comparing the
	 * clicked view with the stored button fields.
	 */
	class ButtonOnClickListener implements View.OnClickListener{


		@Override
		public void onClick(View v) {
			if (v.equals(mBtWorktype)) {
				AlertDialog.Builder ad = new AlertDialog.Builder(ActivitySeting.this);
				ad.setTitle("选择CPU工作模式");
				DialogInterface.OnClickListener ItemClickListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
				
						// Stored before the write, so the next opening preselects this row even if
						// the write fails.
						Item = which;
						dialog.dismiss();
						Cpusetting Setting = new Cpusetting();
						// The label and CPUtype change only when the su shell exits with 0;
						// CPUtype is what onStop saves under "CPUmode".
						if (Setting.writeCpuGovernor(DialogItem[which])) {
							mTextCurrent.setText("当前模式 "+DialogItem[which]);
							CPUtype = DialogItem[which];
							// Rereads the governor from sysfs, so the toast shows what the kernel
							// reports rather than the chosen string.
							Toast.makeText(ActivitySeting.this, "设置成功，当前CPU模式为"+Setting.getCpuCurGovernor(), Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(ActivitySeting.this, "设置失败请重试", Toast.LENGTH_SHORT).show();
						}
					}
				};
				
				ad.setSingleChoiceItems(DialogItem, Item, ItemClickListener);
				ad.create().show();
			}
			else if (v.equals(mBtCPUmax)) {
				AlertDialog.Builder ada = new AlertDialog.Builder(ActivitySeting.this);
				ada.setTitle("选择允许最大CPU频率值");
				DialogInterface.OnClickListener MaxItemClickListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						// The index is kept and the write's boolean result is ignored, so the
						// dialog preselects this row next time whether or not the kernel accepted
						// the value.
						MaxItem = which;
						dialog.dismiss();
						Cpusetting Max = new Cpusetting();
						Max.writeCpufrequencyMax(CPUDialogItem[which]);
					}
				};
				
				ada.setSingleChoiceItems(CPUDialogItem, MaxItem, MaxItemClickListener);
				ada.create().show();
			}
			else if (v.equals(mBtCPUmin)) {
				AlertDialog.Builder adb = new AlertDialog.Builder(ActivitySeting.this);
				adb.setTitle("选择允许最小CPU频率值");
				DialogInterface.OnClickListener MinItemClickListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same handling as the max dialog, with the index stored in MinItem.
						MinItem = which;
						dialog.dismiss();
					
						Cpusetting min = new Cpusetting();
						min.writeCpufrequencyMin(CPUDialogItem[which]);
					}
				};
				
				adb.setSingleChoiceItems(CPUDialogItem, MinItem, MinItemClickListener);
				adb.create().show();
				
			}
			
		}
		
	}
	
	/**
	 * Never touches views; each sample goes to handler as a Message whose obj is the string from
	 * getCpufrequency.
	 */
	class getCpufrequencyThread extends Thread
	{
		public void run()
		{
			
			Cpusetting Setting = new Cpusetting();
			while (IsRunning && poller == this) {
				try {
					// Sleeping first means the first reading arrives about 500 ms after onStart;
					// an interrupt is only logged, and the loop then checks its flags again.
					Thread.sleep(500);
					Message ms = new Message();
					ms.obj = Setting.getCpufrequency();
					handler.sendMessage(ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
			super.run();
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's looper and may update mTextcpuvalue.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			mTextcpuvalue.setText((String) msg.obj);
			super.handleMessage(msg);
		};
	};

    @Override
    protected void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        setContentView(R.layout.main);
        
        mBtWorktype = (Button) findViewById(R.id.btworktype);
        mBtCPUmax = (Button) findViewById(R.id.btCPUmaxfrequency);
        mBtCPUmin = (Button) findViewById(R.id.btCPUminfrequency);
        mTextCurrent = (TextView) findViewById(R.id.textCurrent);
        mTextcpuvalue = (TextView) findViewById(R.id.tvcpuvalue);
        
        mBtWorktype.setOnClickListener(new ButtonOnClickListener());
        mBtCPUmax.setOnClickListener(new ButtonOnClickListener());
        mBtCPUmin.setOnClickListener(new ButtonOnClickListener());
        
        Cpusetting Get = new Cpusetting();
		
		
		AlltypeList = Get.readCpuGovernors();
		
		// The arrays are filled only here, so later changes to the available governors or
		// frequencies are not seen until onCreate runs again.
		DialogItem = AlltypeList.toArray(new String[AlltypeList.size()]);
		
		// Also sets CPUtype, which the next line shows.
		Item = GetCurrenttype(AlltypeList);
		mTextCurrent.setText("当前模式 "+CPUtype);
		
		CPUAllfrequencyList = Get.readCpufrequency();
		CPUDialogItem = CPUAllfrequencyList.toArray(new String[CPUAllfrequencyList.size()]);
		
		
    }

    
	@Override
	protected void onStart() {
		
		IsRunning = true;
		// A new thread is made on each start because a Thread cannot be started twice; poller is
		// assigned before start so the new thread passes its poller == this check.
		poller = new getCpufrequencyThread();
		poller.start();
		
		// Same keys that onStop writes; both read 0 when nothing has been saved yet.
		MaxItem = Settings.System.getInt(getContentResolver(), "CPUfrequencymax", 0);
		MinItem = Settings.System.getInt(getContentResolver(), "CPUfrequencymin", 0);
		
		super.onStart();
	}


	@Override
	protected void onStop() {
		IsRunning = false;
		
		// These values are dialog indexes, and "CPUmode" gets the governor name.
		Settings.System.putInt(getContentResolver(), "CPUfrequencymax", MaxItem);
		Settings.System.putInt(getContentResolver(), "CPUfrequencymin", MinItem);
		Settings.System.putString(getContentResolver(), "CPUmode", CPUtype);
		
		super.onStop();
	}


	
	
    
}
