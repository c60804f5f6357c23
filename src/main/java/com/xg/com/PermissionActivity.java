/*
 * Gates entry to the Unity game behind the two storage permissions. onCreate checks which of them
 * are not yet granted. If none are missing, it launches GameActivity at once; otherwise it asks
 * the system for the missing ones under request code 1. The system's answer arrives in
 * onRequestPermissionsResult, which hands it to onRequestPermissionResult. Only a full grant
 * launches the game; any denial shows a dialog naming the denied permissions while this activity
 * stays open.
 */
package com.xg.com;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{

	private final String[ ] PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE 
	};
	private Context m_context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    m_context = this;
		checkAppPermision( );
	}

	// 验证需要的动态申请权限
    private void checkAppPermision()
    {
        List<String> permissionList = new ArrayList<String>();
        for (int i = 0; i < PERMISSIONS.length; i++) 
        {
            if(ContextCompat.checkSelfPermission(this, PERMISSIONS[i] ) != PackageManager.PERMISSION_GRANTED) 
            {
                permissionList.add(PERMISSIONS[i]);
            }
        }
        // 申请权限
        if ( permissionList.size( ) > 0 )
        {
        	//这里申请权限，对照申请的权限集合，返回对应的结果
            String[ ] permissionArray = new String[permissionList.size( )];
            // Only the missing permissions are requested, and the request code 1 must match the
            // check in onRequestPermissionResult or the answer is ignored.
            ActivityCompat.requestPermissions(this, permissionList.toArray(permissionArray), 1);
        }
        else
        	StartGameActivity( ); 
    }

    // 系统回调，转交给权限结果处理
    @Override
    public void onRequestPermissionsResult( int i_requestCode, @NonNull String[ ] a_permissionArray, @NonNull int[ ] a_permissionResultArray )
    {
    	onRequestPermissionResult( i_requestCode, a_permissionArray, a_permissionResultArray );
    }
   
    public void onRequestPermissionResult( int i_requestCode, @NonNull String[ ] a_permissionArray, @NonNull int[ ] a_permissionResultArray )
    {
    	// An empty result array or any other request code is ignored, so neither the game nor the
    	// dialog appears.
    	if ( i_requestCode == 1 && a_permissionResultArray.length > 0  )
        {
    		List<String> permissionDenyList  =   new   ArrayList<String >( );
			for(int i = 0; i < a_permissionResultArray.length; i++)
			{
				int res = a_permissionResultArray[ i ];
				if ( res != PackageManager.PERMISSION_GRANTED )
				{
					// Results and permissions are matched by index; e.g. results [granted, denied]
					// add only the write-storage permission to the list.
					permissionDenyList.add( a_permissionArray[ i ] );
				}
			}
			
			if ( permissionDenyList.size( ) == 0 )
			{
				StartGameActivity( );
			}
			else
			{
				TipsNeedPermission ( permissionDenyList );
			}
        }
    }

    
    private void TipsNeedPermission( List<String> a_permissionDenyList)
    {
		// The message is built from the list's toString, e.g.
		// "需要权限:[android.permission.WRITE_EXTERNAL_STORAGE]" when only writing was denied.
		AlertDialog dlg = new AlertDialog.Builder(this) .setTitle( "提示" )
	                                                        .setMessage("需要权限:" + a_permissionDenyList.toString())
	                                                   .setPositiveButton("知道了" , new DialogInterface.OnClickListener() {
	                                                        @Override
	                                                        public void onClick(DialogInterface dialog, int which) {
	                                                            // 这里添加需要的业务操作
	                                                        }
	                                                   }).create();
		dlg.show();
    }
    private void StartGameActivity( )
    {
        //最终启动Unity的Activity,注意必须在AnroidManifest中注册该Activity
        Intent intent = new Intent( this , GameActivity.class );
		startActivity(intent);  
		// finish removes this activity from the back stack, so pressing back in the game does not
		// return to the permission screen.
		finish( );
    }
}
