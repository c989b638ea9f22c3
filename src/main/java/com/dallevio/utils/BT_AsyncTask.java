/*
 * Generic holder whose getData returns the field data; startData has an empty body and GetDataTask
 * returns null.
 */
package com.dallevio.utils;

import android.os.AsyncTask;

public class BT_AsyncTask <T> {
	T data;
	public T getData(){
		return data;
	}	
	public void startData(){
		
	}
	
	class GetDataTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			return null;
		}
		
	}
}
