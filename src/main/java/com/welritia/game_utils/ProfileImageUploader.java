package com.welritia.game_utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welritia.kachufulmultiplayer.UserProfileActivity;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts an image file as the multipart field "file". On a success reply it announces the new
 * picture over the socket and to UserProfileActivity.
 */
public final class ProfileImageUploader extends AsyncTask
{
	String logTag = "HttpUpload";
	
	private String imagePath;
	private long contentLength;
	private ProgressDialog progressDialog;
	private HttpClient httpClient;
	private Context context;
	private String uploadUrl = "";
	GameManager gameManager;
	GameSocketManager socketManager;

	public ProfileImageUploader(Context ctx, String path)
	{
		gameManager = GameManager.getInstance(ctx);
		socketManager = GameSocketManager.getInstance(ctx);

		uploadUrl = System.getProperty("kachuful.upload", "https://svn.example")+"/kachuful/admin/profile_image/uploadImage";            
		
		context = ctx;
		imagePath = path;		
	}
	
	@Override
	protected final void onPreExecute()
	{
		// Setting timeout for the HttpClient
		BasicHttpParams httpParams = new BasicHttpParams();
		// Allows 10 s to connect and 10 s between reads.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		
		httpClient = new DefaultHttpClient(httpParams);
		
		// show progress dialog
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Uploading Picture...");
		// The dialog cannot be cancelled and closes only in onPostExecute.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		return uploadImage();
	}
    
	private Void uploadImage()
	{
		try
		{
			// the image file
			File file = new File(imagePath);
			
			new StringBuilder("URL IS ").append(uploadUrl);

			HttpPost httppost = new HttpPost(uploadUrl);
			
			// request entity that reports upload progress
			org.apache.http.entity.mime.MultipartEntity reqEntity = new ProgressEntity(
				new ProgressEntity.ProgressListener()
				{
					@Override
					public void onProgress(long progress)
					{
						// We call publishProgress() of AsyncTask
						publishProgress(new Integer[]{(int) ((((float)progress / (float)contentLength) * 100))});
						new StringBuilder().append(progress).append(" - ").append(contentLength);
					}
				}
			);
			
			// The image!
			org.apache.http.entity.mime.content.FileBody fileBody = new org.apache.http.entity.mime.content.FileBody(file, "image/jpeg");
			
			// The name of the parameter is "file"
			org.apache.http.entity.mime.FormBodyPart filePart = new org.apache.http.entity.mime.FormBodyPart("file", fileBody);
			reqEntity.addPart(filePart);
			
			// We obtain the content length BEFORE setting the request entity
			contentLength = reqEntity.getContentLength();
			
			// Now we can add our custom request entity with the content length to the request
			httppost.setEntity(reqEntity);
			
			// And finally the request gets send and a response received
			HttpResponse response = httpClient.execute(httppost);
			
			// Status code can be useful
			int statusCode = response.getStatusLine().getStatusCode();
		
			// The response content can be retrieved e.g. this way
			String responseContent = EntityUtils.toString(response.getEntity());
			
			try 
			{
				JSONObject obj = new JSONObject(responseContent); 
				
				// Only a true "flag" triggers the emits. A false flag or an unparsable reply sends
				// nothing, and the dialog still closes.
				if(obj.getBoolean("flag"))
				{
					
					// The returned path is sent twice: as AvatarImage in UA and as pp in CPP.
					gameManager.pictureUrl = obj.getString("path");
					JSONObject datas = new JSONObject();
					
					datas.put("AvatarImage",gameManager.pictureUrl);                        
					
					//Emit event of user avatar
					String message = gameManager.encrypt(ProtocolCodes.cmdUa, datas);
					socketManager.emit(ProtocolCodes.cmdUa,message);
					
					//Emit event of cpp
					JSONObject fetchdata = new JSONObject();                            
					
					fetchdata.put("pp", gameManager.pictureUrl);
					String msg = gameManager.encrypt(ProtocolCodes.cmdCpp, fetchdata);
					socketManager.emit(ProtocolCodes.cmdCpp, msg);
					
					UserProfileActivity.messageHandler.sendMessage(LoginDataSender.buildMessage(ProtocolCodes.cmdSocketEventUpdatePP));
				}                       
			}
			
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
		catch (ClientProtocolException e)
		{
			new StringBuilder("DO IN BACK == CLIENT EXP == ").append(e);
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			new StringBuilder("DO IN BACK == IO EXP == ").append(e);
			e.printStackTrace();
		}
		
		// Failures are only logged. onPostExecute runs either way and closes the dialog.
		return null;
	}
	
	@Override
	protected final void onProgressUpdate(Object[] values)
	{
		// This is called each time you call publishProgress()
		progressDialog.setProgress((Integer)values[0]);	
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		// Dismiss the progress dialog after uploading
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
