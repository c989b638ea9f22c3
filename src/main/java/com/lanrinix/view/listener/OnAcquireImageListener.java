/*
 * A shared click listener that asks the user for an image source, either the camera or the
 * gallery, and starts the matching activity for a result. checkResult then decodes the returned
 * image into a downsampled bitmap. initialize must run before getInstance returns anything but
 * null, and it rebinds the single instance to the current activity. The hosting activity must pass
 * its activity results to checkResult and, as a LanrinixBase, receives CMD_IMAGE_SELECTED with the
 * photo Uri. The Uri and the add-to-list flag live in fields and can be written to and read from
 * DT_AppData through saveState and restoreState, so they can be restored after the activity is
 * recreated.
 */
package com.lanrinix.view.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OnAcquireImageListener implements View.OnClickListener {
	Activity act;
	/**
	 * Stays null until initialize is first called.
	 */
	private static OnAcquireImageListener inst = null;
	Bitmap bmp = null;
	boolean addToList = false;
	/**
	 * Holds the camera output row from doTakePhoto or the gallery Uri set in checkResult. It is
	 * null from doPickPhotoFromGallery until the result arrives.
	 */
	Uri photoUri = null;
	public static OnAcquireImageListener getInstance() {
		return inst;
	}
	/**
	 * The instance is created once, but act is replaced on every call, so dialogs and results use
	 * the latest activity.
	 */
	public static void initialize(Activity activity) {
		if (inst == null) {
			inst = new OnAcquireImageListener(activity);
		}
		inst.act = activity;
	}
	public OnAcquireImageListener(Activity activity) {
		act = activity;
	}

	public Uri getUri() {
		return photoUri;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	public void setBitmap(Bitmap b) {
		bmp = b;
	}

	public boolean getAddToList() {
		return addToList;
	}

	@Override
	public void onClick(View v) {
		// The flag is fixed at click time, before the dialog opens, and is read once the result
		// has come back.
		if (v.getId() == R.id.btnAddImageItem) {
			addToList = true;
		} else {
			addToList = false;
		}
		Context dialogContext = new ContextThemeWrapper(act,
				android.R.style.Theme_Light);

		String[] choices = {"拍照","相册" };
		
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		
		// Walking up to the outermost parent means the dialog is built on the top-level activity
		// when act is embedded in another activity.
		Activity activity = act;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle("选择图片来源");
		builder.setCancelable(true);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// -1 checks no item at first; which is the index into choices, where 0 starts the camera
		// and 1 the gallery.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// The camera starts only when external storage is mounted. Otherwise a
							// toast is shown and nothing is launched.
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断是否有内存卡
								doTakePhoto();	
							}else {
								Toast.makeText(act, "没有SD卡", Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							doPickPhotoFromGallery();
							break;
						default:
							break;
						}
					}
				});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private void doTakePhoto()             
    {
        // An empty MediaStore row titled with a timestamp is inserted to get a content Uri. The
        // camera writes the full image there through EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);  
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(  
        "yyyy-MM-dd HH:mm:ss");    
        String filename = timeStampFormat.format(new Date());  
        ContentValues values = new ContentValues();  
        values.put(MediaStore.Images.Media.TITLE, filename);  
        photoUri = act.getContentResolver().insert(  
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        {
        	DT_AppData d = new DT_AppData(act);
        	// The Uri is saved at once, rebuilt from scheme, authority and path, so restoreState
        	// can recover it; any query or fragment is dropped.
        	d.setPropertyValue("saved_photo_uri", photoUri.getScheme() + "://" + photoUri.getAuthority() + photoUri.getPath());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
        act.startActivityForResult(intent, LanrinixConstants.REQUESTCODE_CAMERA_WITH_DATA);
    }
	private void doPickPhotoFromGallery()
    {
    	// Clearing the Uri and its saved copy makes checkResult take the image Uri from the result
    	// Intent instead.
    	photoUri = null;
    	{
        	DT_AppData d = new DT_AppData(act);
        	d.setPropertyValue("saved_photo_uri", "");
        }
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        act.startActivityForResult(Intent.createChooser(intent, "选择图片"), LanrinixConstants.REQUESTCODE_PHOTO_PICKED_WITH_DATA);
    }
	public void saveState() {
		DT_AppData d = new DT_AppData(act);
		
		if(photoUri == null)
			d.setPropertyValue("saved_photo_uri", "");
		else
			d.setPropertyValue("saved_photo_uri", photoUri.getScheme() + "://" + photoUri.getAuthority() + photoUri.getPath());
		d.setLong("saved_add_to_list", addToList?1:0);
	}
	public void restoreState() {
		DT_AppData d = new DT_AppData(act);
		String uriString = d.getPropertyValue("saved_photo_uri");
		if (uriString != null && uriString.length() > 0 )
			photoUri = Uri.parse(uriString);
		// An empty saved string leaves photoUri as it was rather than setting it to null.
		addToList = (d.getLong("saved_add_to_list")!=0);
	}
	@SuppressWarnings("deprecation")
	private String getImagePath(Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = act.managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String img_path = cursor.getString(column_index);
		cursor.close();
		return img_path;
	}
	/**
	 * Returns false for other request codes and for cancelled results. Otherwise it returns true,
	 * even when decoding fails, to mark the result as handled.
	 */
	public boolean checkResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		if ((requestCode == LanrinixConstants.REQUESTCODE_CAMERA_WITH_DATA ||requestCode == LanrinixConstants.REQUESTCODE_PHOTO_PICKED_WITH_DATA)) {
			// A cancelled pick brings no image; the row inserted for a cancelled camera is removed.
			if (resultCode != Activity.RESULT_OK) {
				if (requestCode == LanrinixConstants.REQUESTCODE_CAMERA_WITH_DATA && photoUri != null)
					act.getContentResolver().delete(photoUri, null, null);
				return false;
			}
			// The previous bitmap is recycled before a new one replaces it.
			if(bmp!= null)
			{
				bmp.recycle();
				bmp = null;
			}

			Uri uri = null;
			// The camera Uri takes precedence; for a gallery pick, the Uri comes from the result
			// Intent.
			if (photoUri != null)
				uri = photoUri;
			else {
				if (data == null)
					return true;
				uri = data.getData();
				photoUri = uri;
			}
			// The "no_bitmap" extra skips decoding and only reports the Uri.
			if(data != null && data.getBooleanExtra("no_bitmap", false) == true)
			{
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_IMAGE_SELECTED, photoUri, null);
				result = true;
			}
			else
			{
			
				ContentResolver resolver = act.getContentResolver();
				try {
					InputStream input =
							resolver.openInputStream(uri);
					BitmapFactory.Options opts = new BitmapFactory.Options();
		    		// read the bounds first, then downsample to about 200px wide
		    		opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(input, null, opts);
					input.close();    		
		
		            // A 1000 px wide image gives 1000 / 200 = 5. A 350 px image gives 1, and a 150
		            // px image gives 0, which is raised to 1.
		            int sampleSize = opts.outWidth / 200;
		            if(sampleSize<1)
		            {
		            	sampleSize = 1;
		            }
		            opts.inJustDecodeBounds = false;    		
		            opts.inSampleSize = sampleSize;
		            // The stream is opened again because the bounds pass has already read the
		            // first one.
		            input = resolver.openInputStream(uri);
		
					bmp =
							BitmapFactory.decodeStream(input, null, opts);
					input.close();
					((LanrinixBase)act).doCommand(LanrinixConstants.CMD_IMAGE_SELECTED, photoUri, null);
				} catch (Exception e) {
					// On failure the command is not sent, but true is still returned.
					e.printStackTrace();
				}
		
				result = true;
			}
		}
		return result;
	}
}
