/*
 * Wraps the app's calls to a remote HTTP API. Each method builds a list of form fields, always
 * including an "fn" value that selects the server function, and posts it through one Communicator.
 * It then parses the JSON reply into model objects, a numeric status code, a boolean or the raw
 * response code string. The target address is one static field shared by all instances, so
 * getServerURL(usr, pas) or setServerURL must run before the other requests. List methods skip
 * entries that fail to parse and return an empty list when the whole reply is unusable.
 * getTerminalList also keeps a per-terminal image cache in the app's files directory, indexed by a
 * map saved to disk.
 */
package com.norvidor.localizakids;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.obderia.communicator.Communicator;
import com.obderia.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiManager {
	
	/**
	 * Status codes returned by the int-valued create, delete and password methods. Each method
	 * maps the server's ResponseCode strings onto them in its own way. createNewRadius and
	 * associateDeviceInAccount can also return the literal 4, which has no constant here.
	 */
	public static final int OK_RESPONSE_CODE = 1;
	public static final int WRONG_USER_RESPONSE_CODE = 2;
	public static final int WRONG_PASSWORD_RESPONSE_CODE = 3;
	public static final int ERROR_RESPONSE_CODE = 5;
	public static final int ERROR_PERMISIONS_RESPONSE_CODE = 6;
	
	/**
	 * Static, so one address is shared by every ApiManager instance. The requests other than
	 * getServerURL(usr, pas) and getMTRights post here, and getEventList derives its address from
	 * it. It stays null until one of the two setters runs.
	 */
	private static String serverURL;
	/**
	 * Each instance owns its own Communicator, which performs the HTTP POSTs with the form fields
	 * each method builds.
	 */
	private Communicator communicator = new Communicator();
	
	/**
	 * Asks a fixed endpoint which server to use for these credentials and stores the reply's
	 * ResponseCode string as the shared serverURL. Any failure, including a reply that is not
	 * JSON, is swallowed and leaves serverURL at its previous value. Callers can only tell success
	 * from failure by reading getServerURL() afterwards.
	 */
	protected void getServerURL(String usr, String pas){
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add(new BasicNameValuePair("fn", "get_server"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pas", pas));
		
		// This lookup uses a fixed address rather than serverURL, because serverURL is what the
		// call obtains.
		String response = this.communicator.executeHTTPPost("https://api.example/Utilidades/APIManager.aspx", nameValuePairList);
		
		try{
			JSONObject jso = new JSONObject(response);

			// The address arrives in the ResponseCode field. If that key is missing, getString
			// throws and the empty catch leaves serverURL unchanged.
			serverURL = jso.getString("ResponseCode");
			Log.i("Localiza Movil API", "Server URL: " + serverURL);
		}catch (Exception e){
			
		}		
	}
	
    /**
     * Fetches the device's permission list from the fixed endpoint rather than from serverURL, so
     * it can run before the server address is known. The comma-separated PermisosMobileTracker
     * value becomes the returned array.
     */
    public String[] getMTRights(String usr, String pas, String deviceId){
        // Fallback result of eight null slots, returned unchanged if the request or parsing fails,
        // so callers must check entries for null.
        String[] ret = new String[8];
        
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("fn", "mt_rights"));
        nameValuePairList.add(new BasicNameValuePair("usr", usr));
        nameValuePairList.add(new BasicNameValuePair("pas", pas));
        nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));
        
        String response = this.communicator.executeHTTPPost("https://api.example/Utilidades/APIManager.aspx", nameValuePairList);
         
        try{
	 		JSONObject jso = new JSONObject(response);
	 		
	 		// split replaces the fallback, and the result's length follows the server's value
	 		// rather than eight. For example, "1,0,1" yields three elements, so reading index 3 or
	 		// higher throws at the caller.
	 		ret = jso.getString("PermisosMobileTracker").split(",");
         }catch(Exception e){
         
        }

        
        
        return ret;
    }
    
	/**
	 * Loads the account's terminals with their last reported position and status. fileNames maps
	 * each terminal id to the image file name cached in the files directory. When the map is
	 * non-null, the method reuses, replaces or creates the cached PNG and rewrites hashmap.dat
	 * whenever the map changes. When it is null, every image is downloaded and nothing is cached.
	 * The map is changed in place, so the caller sees the updated entries.
	 */
	protected ArrayList<Terminal> getTerminalList(String usr, String pas, Context context, HashMap<Integer, String> fileNames){
		ArrayList<Terminal> terminalList = new ArrayList<Terminal>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add(new BasicNameValuePair("fn", "devicelist"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pas", pas));
		
		Log.i("Localiza Movil API", "getTerminalList " + serverURL);
		// Posts to the shared serverURL, which must already hold the address obtained by
		// getServerURL(usr, pas) or set by setServerURL.
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i < length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					// id, IdTerminal, Telefono, Nombre, Modelo and ImageURL are required: if any
					// is missing, the per-entry catch skips the whole terminal. The position and
					// sensor fields below fall back to defaults instead.
					int id = jso.getInt("id");
					double IdTerminal = jso.getDouble("IdTerminal");
					String Telefono = jso.getString("Telefono");
					String Nombre = jso.getString("Nombre");
					String Modelo = jso.getString("Modelo");
					
					// Each optional field has its own try, so one missing or mistyped value only
					// resets that field to its default instead of dropping the terminal.
					double lat = 0;
					try{
						lat = jso.getDouble("Latitud");
					}catch(Exception e1){}

					double lng = 0;
					try{
						lng = jso.getDouble("Longitud");				
					}catch(Exception e1){}
					
					int vel = 0;
					try{
						vel = jso.getInt("Velocidad");
					}catch(Exception e1){}
					
					int sat = 0;
					try{
						sat = jso.getInt("Satelites");
					}catch(Exception e1){}
					
					int rum = 0;
					try{
						rum = jso.getInt("Rumbo");
					}catch(Exception e1){}

					// Validez and FechaGPS keep string defaults and also fall back to them when
					// getString yields null.
					String validez = "00";
					try{
						validez = jso.getString("Validez");
						if (validez == null)
							validez = "00";
					}catch(Exception e1){}
					
					String FechaGPS = "01/01/1900 00:00:00";
					try{
						FechaGPS = jso.getString("FechaGPS");
						if (FechaGPS == null)
							FechaGPS = "01/01/1900 00:00:00";
					}catch(Exception e1){}
					
					String imageURL = jso.getString("ImageURL");
					int batteryLevel = 0;
					try{
						batteryLevel = jso.getInt("BatteryLevel");	
					}catch(Exception e1){}
					
					double temperature = 0;
					try{
						temperature = jso.getDouble("Temperature");
					}catch(Exception e1){}
					
					int locationMode = 0;
					try{
						locationMode = jso.getInt("LocationMode");
					}catch(Exception e1){}
					
					int perifericos = 0;
					try{
						// Perifericos arrives as a hexadecimal string and is parsed in base 16;
						// for example, "1A" becomes 26. A value that is not hex leaves 0.
						perifericos = Integer.parseInt(jso.getString("Perifericos"), 16);
					}catch(Exception e1){}
					
					int sd1 = 0;
					try{
						sd1 = jso.getInt("Sd1");
					}catch(Exception e1){}
					// Only Sd1 equal to 1 counts as running. A missing Sd1 stays 0 and so marks
					// the terminal as shut down.
					boolean isShutDown = sd1 != 1;
						
					//Obtener image
					Drawable image = null;			
					
					// The cache key is the terminal id and the cached value is the file name taken
					// from the image URL. A new URL for the same terminal is detected by comparing
					// these file names.
					if (fileNames != null){
						if (fileNames.containsKey(id)){
							// The file name matches the cached one, so the stored file is decoded
							// instead of downloading it again.
							if (fileNames.get(id).equals(Utils.GetFileNameFromUrl(imageURL))){
				    	        Bitmap bitmap = LoadBitmap(context, Utils.GetFileNameFromUrl(imageURL));
				    	        image = new BitmapDrawable(context.getResources(), bitmap);
				    	        
							}else {
								// The URL changed: delete the old file, record the new name, save
								// the map, then download and store the new image. The map is saved
								// before the download, so a failed download still leaves the new
								// name recorded.
								File file = new File(context.getFilesDir(), fileNames.get(id));
								file.delete();
								
								fileNames.put(id, Utils.GetFileNameFromUrl(imageURL));
								SaveHash(context, fileNames);
								image = SaveBitmap(context, imageURL);
		    	       }
				        
				      }else{
				    	  // First time this id is seen: record the name, save the map and download
				    	  // the image into the cache.
				    	  fileNames.put(id, Utils.GetFileNameFromUrl(imageURL));
				    	  SaveHash(context, fileNames);
				    	  image = SaveBitmap(context, imageURL);
				      }	    	
				}else{
			  	  // No cache map was supplied, so the image is downloaded from its URL on every
			  	  // call.
			  	  image = Utils.drawable_from_url(imageURL, "Src");
				}	    	
				
					// The Terminal is added only if every step above succeeded, including any
					// image load or download.
					terminalList.add(new Terminal(id, IdTerminal, Telefono, Nombre, Modelo, lat, lng, vel, sat, rum, validez, FechaGPS, imageURL, batteryLevel, temperature, 
							locationMode, isShutDown, image, perifericos));	
					
				}catch (Exception e){
					// A failure anywhere in one entry, including image caching, drops only that
					// terminal, and the loop goes on with the next.
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return terminalList;		
	}  	
	
	/**
	 * Serializes the whole id-to-file-name map to hashmap.dat in the files directory, overwriting
	 * the previous copy. An IOException is printed and otherwise ignored, so the map on disk can
	 * lag the one in memory.
	 */
	private void SaveHash(Context context, HashMap<Integer, String> hm){
	      try {
	            FileOutputStream fileOut = new FileOutputStream(new File(context.getFilesDir(), "hashmap.dat"));
	            ObjectOutputStream out = new ObjectOutputStream(fileOut);  
	            
	            out.writeObject(hm);
	            out.close();
							
	        }catch (IOException i) {
	           i.printStackTrace();
	        } 	
	  }
	  
	  /**
	   * Downloads the image, writes it as a PNG into the files directory under the URL's file
	   * name, and returns the downloaded Drawable. The Drawable is assigned before the file is
	   * written, so if writing fails the image is still returned, just not cached.
	   */
	  private Drawable SaveBitmap(Context context, String imageURL){
	      Drawable d = null;
	      
	      try {
	    	 d = Utils.drawable_from_url(imageURL, "Src");
	    	
	    	 Bitmap bi = Utils.drawableToBitmap(d);
		     File file = new File(context.getFilesDir(), Utils.GetFileNameFromUrl(imageURL));

		     FileOutputStream fileOut = new FileOutputStream(file);
		     // PNG is lossless, so the quality argument 100 does not change the output. LoadBitmap
		     // reads this file back on later calls.
		     bi.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
		     fileOut.flush();
		     fileOut.close();
		     
		} catch (IOException i) {
			i.printStackTrace();
			
		}  
		     
		  return d;
		}  
	  
	 /**
	  * Decodes a cached file from the files directory as ARGB_8888, keeping full colour and alpha.
	  * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
	  * that null is passed on to the caller.
	  */
	 private Bitmap LoadBitmap(Context context, String fileName){
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    
	    Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName, options);   	
	    
	    return bitmap; 
	  }	  

  	/**
  	 * Refreshes only the live status of each terminal, without names or images. Unlike
  	 * getTerminalList, it requires position, speed, satellites, heading, validity, GPS date,
  	 * LocationMode and Sd1, so a terminal missing any of them is dropped. Only BatteryLevel and
  	 * Temperature default to 0.
  	 */
  	protected ArrayList<TerminalStatus> getTerminalStatusList(String usr, String pas){
		ArrayList<TerminalStatus> tsList = new ArrayList<TerminalStatus>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add(new BasicNameValuePair("fn", "devicestatus"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pas", pas));
			
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();
				
			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
						
					int id = jso.getInt("id");
					double lat = jso.getDouble("Latitud");
					double lng = jso.getDouble("Longitud");
					int vel = jso.getInt("Velocidad");
					int sat = jso.getInt("Satelites");
					int rum = jso.getInt("Rumbo");
					String validez = jso.getString("Validez");
					String FechaGPS = jso.getString("FechaGPS");
						
					int batteryLevel = 0;
					double temperature = 0;
						
					try{
						batteryLevel = jso.getInt("BatteryLevel");	
					}catch(Exception e1){}
					
					try{
						temperature = jso.getDouble("Temperature");
					}catch(Exception e1){}
						
					int locationMode = jso.getInt("LocationMode");
					int sd1 = jso.getInt("Sd1");		
					// As in getTerminalList, any Sd1 other than 1 means shut down.
					boolean isShutDown = sd1 != 1;	
						
					tsList.add(new TerminalStatus(id, lat, lng, vel, sat, rum, validez, FechaGPS, batteryLevel, temperature, locationMode, isShutDown));	
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return tsList;		
	}
	
	/**
	 * Loads points of interest and their icons. Within one call, each distinct image URL is
	 * downloaded once, using a local table, so many points sharing an icon cost one download. The
	 * table is discarded when the method returns.
	 */
	protected ArrayList<PointInterest> getPoiList(String usr, String pas){
		ArrayList<PointInterest> poiList = new ArrayList<PointInterest>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		Hashtable<String, Drawable> imageList;
		imageList = new Hashtable<String, Drawable>();
		
		nameValuePairList.add(new BasicNameValuePair("fn", "poilist"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pas", pas));
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int Id = jso.getInt("Id");
					int IdTipo = jso.getInt("IdTipo");
					double Latitud = jso.getDouble("Latitud");
					double Longitud = jso.getDouble("Longitud");
					String Texto = jso.getString("Texto");
					String Tipo = jso.getString("Tipo");
					String Image = jso.getString("Image");
					
					Drawable d = null;
					
					// Assigns and tests in one step: a stored Drawable is reused, otherwise the
					// icon is downloaded and stored under its URL. Hashtable rejects null values,
					// so if the download yields null, the put throws and that point is skipped.
					if ((d = imageList.get(Image)) == null){
						d = Utils.drawable_from_url(Image, "Src");
						imageList.put(Image, d);
					}
					
					poiList.add(new PointInterest(Id, IdTipo, Latitud, Longitud, Texto, Tipo, Image, d));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return poiList;		
	}	
	
	/**
	 * Loads the account's security radii. An entry missing any of its five fields is skipped.
	 */
	protected ArrayList<SecurityRadius> getRadiusList(String usr, String pas){
		ArrayList<SecurityRadius> radiusList = new ArrayList<SecurityRadius>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "security_radius_list"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pas", pas));
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int Id = jso.getInt("Id");
					double Latitude = jso.getDouble("Latitud");
					double Longitude = jso.getDouble("Longitud");
					int Radius = jso.getInt("Radius");
					String Texto = jso.getString("Texto");

					radiusList.add(new SecurityRadius(Id, Latitude, Longitude, Radius, Texto));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return radiusList;		
	}

	/**
	 * The element-catalogue requests identify the caller by device id alone and send empty usr and
	 * pas fields. Each reply is an array of entries holding a request-specific id field and a
	 * Name.
	 */
	protected ArrayList<ElementGroup> getElementGroups(String deviceId){
		ArrayList<ElementGroup> groupList = new ArrayList<ElementGroup>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "service_manager_groups"));
		// Empty credentials are sent as present but blank fields rather than left out.
		nameValuePairList.add(new BasicNameValuePair("usr", ""));
		nameValuePairList.add(new BasicNameValuePair("pas", ""));
		nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int serviceManagerGroupID = jso.getInt("ServiceManagerGroupID");
					String name = jso.getString("Name");

					groupList.add(new ElementGroup(serviceManagerGroupID, name));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return groupList;		
	}

	/**
	 * Same pattern as getElementGroups, reading ServiceManagerCategoryID and Name.
	 */
	protected ArrayList<ElementCategory> getElementCategories(String deviceId){
		ArrayList<ElementCategory> categoryList = new ArrayList<ElementCategory>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "service_manager_categories"));
		nameValuePairList.add(new BasicNameValuePair("usr", ""));
		nameValuePairList.add(new BasicNameValuePair("pas", ""));
		nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));		
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int ID = jso.getInt("ServiceManagerCategoryID");
					String name = jso.getString("Name");

					categoryList.add(new ElementCategory(ID, name));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return categoryList;		
	}
	
	/**
	 * Same pattern, reading ServiceManagerCleaningMethodID and Name. The fn value is spelled as
	 * the server expects, with the double n.
	 */
	protected ArrayList<ElementCleaningMethod> getElementCleaningMethods(String deviceId){
		ArrayList<ElementCleaningMethod> cleaningMethodList = new ArrayList<ElementCleaningMethod>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "service_manager_cleanningmethods"));
		nameValuePairList.add(new BasicNameValuePair("usr", ""));
		nameValuePairList.add(new BasicNameValuePair("pas", ""));
		nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));		
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int ID = jso.getInt("ServiceManagerCleaningMethodID");
					String name = jso.getString("Name");

					cleaningMethodList.add(new ElementCleaningMethod(ID, name));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return cleaningMethodList;		
	}	
	
	/**
	 * Same pattern, reading ServiceManagerCleaningToolID and Name.
	 */
	protected ArrayList<ElementCleaningTool> getElementCleaningTools(String deviceId){
		ArrayList<ElementCleaningTool> cleaningToolList = new ArrayList<ElementCleaningTool>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "service_manager_cleanningtools"));
		nameValuePairList.add(new BasicNameValuePair("usr", ""));
		nameValuePairList.add(new BasicNameValuePair("pas", ""));
		nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));		
		
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int ID = jso.getInt("ServiceManagerCleaningToolID");
					String name = jso.getString("Name");

					cleaningToolList.add(new ElementCleaningTool(ID, name));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return cleaningToolList;		
	}	
	
	/**
	 * Same pattern, reading ServiceManagerSaieID and Name.
	 */
	protected ArrayList<ElementAdditionalInfoElement> getElementAddtionalInfoElements(String deviceId){
		ArrayList<ElementAdditionalInfoElement> elementAdditionalInfoElementList = new ArrayList<ElementAdditionalInfoElement>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "service_manager_addtionalinfoelements"));
		nameValuePairList.add(new BasicNameValuePair("usr", ""));
		nameValuePairList.add(new BasicNameValuePair("pas", ""));
		nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));		
		
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int ID = jso.getInt("ServiceManagerSaieID");
					String name = jso.getString("Name");

					elementAdditionalInfoElementList.add(new ElementAdditionalInfoElement(ID, name));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return elementAdditionalInfoElementList;		
	}
	
	/**
	 * Creates a service-manager element from the device. Whatever ResponseData holds is written
	 * into the element's name before the code is checked, so the name changes even when the server
	 * reports an error. OK maps to OK_RESPONSE_CODE, ERROR to WRONG_USER_RESPONSE_CODE,
	 * ERROR_PERMISIONS to WRONG_PASSWORD_RESPONSE_CODE, and other codes to ERROR_RESPONSE_CODE.
	 * Any exception, including from a null group, category or point of interest, gives
	 * WRONG_USER_RESPONSE_CODE.
	 */
	protected int createNewElement(String deviceId, ServiceManagerElement element){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "service_manager_create_element"));
			nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));
			nameValuePairList.add(new BasicNameValuePair("elementname", element.getName()));			
			nameValuePairList.add(new BasicNameValuePair("elementgroup", String.valueOf(element.getGroup().getId())));
			nameValuePairList.add(new BasicNameValuePair("elementcategory", String.valueOf(element.getCategory().getId())));
			nameValuePairList.add(new BasicNameValuePair("latitude", String.valueOf(element.getPointInterest().getLatitud())));
			nameValuePairList.add(new BasicNameValuePair("longitude", String.valueOf(element.getPointInterest().getLongitud())));
			nameValuePairList.add(new BasicNameValuePair("poiType", String.valueOf(element.getPointInterest().getIdTipo())));
			nameValuePairList.add(new BasicNameValuePair("description", element.getDescription()));
			nameValuePairList.add(new BasicNameValuePair("image", element.getImage()));
			
			nameValuePairList.add(new BasicNameValuePair("extra_data", String.valueOf(element.getExtra_data())));
			nameValuePairList.add(new BasicNameValuePair("extra_data_int", String.valueOf(element.getExtra_int_data())));
			
			nameValuePairList.add(new BasicNameValuePair("extra_data_int_array", element.getExtra_string_array_data()));
			nameValuePairList.add(new BasicNameValuePair("extra_data_int_array_2", element.getExtra_string_array_data_2()));
			nameValuePairList.add(new BasicNameValuePair("extra_data_int_array_3", element.getExtra_string_array_data_3()));

			// The child list goes through String.valueOf, so the server receives its toString
			// form, or the text null when there is none.
			nameValuePairList.add(new BasicNameValuePair("childs", String.valueOf(element.getChildList())));
			
			// Start coordinates are optional and are sent only when both are present; one start
			// value on its own is left out.
			if (element.getStartLatitude() != null && element.getStartLongitude() != null){
				nameValuePairList.add(new BasicNameValuePair("startlatitude", String.valueOf(element.getStartLatitude())));
				nameValuePairList.add(new BasicNameValuePair("startlongitude", String.valueOf(element.getStartLongitude())));
			}
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");
			String responseData = jso.getString("ResponseData");
			element.setName(responseData);
			
			// Response strings are compared exactly, case and spacing included.
			if (responseCode.equals("OK"))
				return OK_RESPONSE_CODE;			

			else if (responseCode.equals("ERROR"))
				return WRONG_USER_RESPONSE_CODE;
			
			else if (responseCode.equals("ERROR_PERMISIONS"))
				return WRONG_PASSWORD_RESPONSE_CODE;
			
		}catch (Exception e){
			return WRONG_USER_RESPONSE_CODE;
		}

		return ERROR_RESPONSE_CODE;		
	}		
	
	/**
	 * Creates a point of interest for a user account with checkpoints set to true. The code
	 * mapping matches createNewElement.
	 */
	protected int createNewPoi(String usr, String pas, PointInterest pi){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "createpoi"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("poiname", pi.getTexto()));
			nameValuePairList.add(new BasicNameValuePair("latitude", String.valueOf(pi.getLatitud())));
			nameValuePairList.add(new BasicNameValuePair("longitude", String.valueOf(pi.getLongitud())));
			nameValuePairList.add(new BasicNameValuePair("poiType", String.valueOf(pi.getIdTipo())));
			nameValuePairList.add(new BasicNameValuePair("checkpoints", "true"));
			
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return OK_RESPONSE_CODE;			

			else if (responseCode.equals("ERROR"))
				return WRONG_USER_RESPONSE_CODE;
			
			else if (responseCode.equals("ERROR_PERMISIONS"))
				return WRONG_PASSWORD_RESPONSE_CODE;
			
		}catch (Exception e){
			return WRONG_USER_RESPONSE_CODE;
		}

		return ERROR_RESPONSE_CODE;		
	}	
	
	/**
	 * Variant that identifies the caller by device id instead of credentials and sends checkpoints
	 * as false. Results map the same way.
	 */
	protected int createNewPoi(String deviceId, PointInterest pi){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "createpoi"));
			nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));
			nameValuePairList.add(new BasicNameValuePair("poiname", pi.getTexto()));
			nameValuePairList.add(new BasicNameValuePair("latitude", String.valueOf(pi.getLatitud())));
			nameValuePairList.add(new BasicNameValuePair("longitude", String.valueOf(pi.getLongitud())));
			nameValuePairList.add(new BasicNameValuePair("poiType", String.valueOf(pi.getIdTipo())));
			nameValuePairList.add(new BasicNameValuePair("checkpoints", "false"));
			
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return OK_RESPONSE_CODE;			

			else if (responseCode.equals("ERROR"))
				return WRONG_USER_RESPONSE_CODE;
			
			else if (responseCode.equals("ERROR_PERMISIONS"))
				return WRONG_PASSWORD_RESPONSE_CODE;
			
		}catch (Exception e){
			return WRONG_USER_RESPONSE_CODE;
		}

		return ERROR_RESPONSE_CODE;		
	}		
	
	/**
	 * Creates a service-manager group. Only OK yields OK_RESPONSE_CODE. Every other outcome,
	 * including an exception or an unrecognised code, yields WRONG_USER_RESPONSE_CODE.
	 */
	protected int createServicesManagerGroup(String deviceId, ElementGroup group){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "service_manager_create_group"));
			nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));
			nameValuePairList.add(new BasicNameValuePair("groupname", group.getName()));

			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return OK_RESPONSE_CODE;			

			else if (responseCode.equals("ERROR"))
				return WRONG_USER_RESPONSE_CODE;

			
		}catch (Exception e){
			return WRONG_USER_RESPONSE_CODE;
		}

		return WRONG_USER_RESPONSE_CODE;		
	}
	
	/**
	 * Registers the push registration id together with device data for the user. Returns true only
	 * when ResponseCode is OK, and false on any other code or exception.
	 */
	protected boolean sendGCMRegistrationId(String usr, String pas, String GCMregisterID, String deviceData){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "gcm_registration_id"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("registration_id", GCMregisterID));
			nameValuePairList.add(new BasicNameValuePair("device_data", deviceData));
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return true;
			
		}catch (Exception e){
			return false;
		}

		return false;				
	}

	/**
	 * Creates a security radius. Besides the shared mapping, ERROR_PERMISIONS_RADIUS returns the
	 * bare value 4, which lies between WRONG_PASSWORD_RESPONSE_CODE and ERROR_RESPONSE_CODE.
	 */
	protected int createNewRadius(String usr, String pas, SecurityRadius sr){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "create_security_radius"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("srname", sr.getTexto()));
			nameValuePairList.add(new BasicNameValuePair("latitude", String.valueOf(sr.getLatitud())));
			nameValuePairList.add(new BasicNameValuePair("longitude", String.valueOf(sr.getLongitud())));
			nameValuePairList.add(new BasicNameValuePair("radius", String.valueOf(sr.getRadius())));
			nameValuePairList.add(new BasicNameValuePair("checkpoints", "true"));

			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return OK_RESPONSE_CODE;			

			else if (responseCode.equals("ERROR"))
				return WRONG_USER_RESPONSE_CODE;
			
			else if (responseCode.equals("ERROR_PERMISIONS"))
				return WRONG_PASSWORD_RESPONSE_CODE;
			
			else if (responseCode.equals("ERROR_PERMISIONS_RADIUS"))
				return 4;
			
		}catch (Exception e){
			return WRONG_USER_RESPONSE_CODE;
		}

		return ERROR_RESPONSE_CODE;		
	}		
	
	/**
	 * Deletes a point of interest with a mapping of its own. ERROR_PERMISIONS gives
	 * ERROR_PERMISIONS_RESPONSE_CODE (6). ERROR, unknown codes and exceptions all give
	 * ERROR_RESPONSE_CODE (5).
	 */
	protected int deletePoi(String usr, String pas, int poiId){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "deletepoi"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("poiid", String.valueOf(poiId)));

			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return OK_RESPONSE_CODE;			
			
			else if (responseCode.equals("ERROR_PERMISIONS"))
				return ERROR_PERMISIONS_RESPONSE_CODE;
			
			else if (responseCode.equals("ERROR"))
				return ERROR_RESPONSE_CODE;
			
		}catch (Exception e){
			return ERROR_RESPONSE_CODE;
		}

		return ERROR_RESPONSE_CODE;		
	}
	

	/**
	 * Deletes a security radius. The reply is compared as plain text, not JSON: only a body that
	 * is exactly OK after trimming surrounding whitespace counts as success. A null response
	 * throws inside the try and returns false.
	 */
	protected boolean deleteRadius(String usr, String pas, int symAreaId){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "delete_security_radius"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("radiusid", String.valueOf(symAreaId)));

			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			
			if (response.trim().equals("OK"))
				return true;			
			
		}catch (Exception e){
			return false;
		}

		return false;		
	}	
	
	/**
	 * Loads POI types for a user, sending restriction 2, and downloads each type's icon without
	 * reuse between types. A failed download or a missing field drops only that type.
	 */
	protected ArrayList<PoiType> getPoiTypesList(String usr, String pas){
		ArrayList<PoiType> poiTypeList = new ArrayList<PoiType>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "tipopuntos"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pas", pas));
		nameValuePairList.add(new BasicNameValuePair("restriction", "2"));		
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int Id = jso.getInt("Id");
					String Tipo = jso.getString("Tipo");
					String imageURL = jso.getString("Image");
					
					Drawable d = Utils.drawable_from_url(imageURL, "Src");
					poiTypeList.add(new PoiType(Id, Tipo, imageURL, d));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return poiTypeList;		
	}	

	/**
	 * Variant that identifies the caller by device id, with empty usr and pas and no restriction
	 * field. Icons are downloaded the same way.
	 */
	protected ArrayList<PoiType> getPoiTypesList(String deviceId){
		ArrayList<PoiType> poiTypeList = new ArrayList<PoiType>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "tipopuntos"));
		nameValuePairList.add(new BasicNameValuePair("usr", ""));
		nameValuePairList.add(new BasicNameValuePair("pas", ""));
		nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));		
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int Id = jso.getInt("Id");
					String Tipo = jso.getString("Tipo");
					String imageURL = jso.getString("Image");
					
					Drawable d = Utils.drawable_from_url(imageURL, "Src");
					poiTypeList.add(new PoiType(Id, Tipo, imageURL, d));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return poiTypeList;		
	}	
	
	/**
	 * Loads container types by device id only, with no usr or pas fields. Entries need an integer
	 * id and a Nombre. Errors go to a different log tag than the other list methods use.
	 */
	protected ArrayList<ContainerType> getContainerTypesList(String deviceId){
		ArrayList<ContainerType> containerTypeList = new ArrayList<ContainerType>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();		
		
		nameValuePairList.add(new BasicNameValuePair("fn", "wama_tipo_contenedor"));
		nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int Id = jso.getInt("id");
					String Nombre = jso.getString("Nombre");

					containerTypeList.add(new ContainerType(Id, Nombre));			
				}catch (Exception e){
					Log.e("ApiManager", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("ApiManager", e.getMessage());
		}		
		return containerTypeList;		
	}
	
	/**
	 * Fetches events from an endpoint derived by replacing APIManager with EventManager in
	 * serverURL. This request names the password field pwd rather than pas, and asks for Spanish
	 * text and JSON output.
	 */
	protected ArrayList<Event> getEventList(String usr, String pas){
		ArrayList<Event> eventList = new ArrayList<Event>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "e"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pwd", pas));
		nameValuePairList.add(new BasicNameValuePair("l", "es"));		
		nameValuePairList.add(new BasicNameValuePair("rs", "JSON"));
		
		// replace runs outside any try, so a null serverURL throws NullPointerException to the
		// caller instead of yielding an empty list. If serverURL does not contain APIManager, the
		// address is used unchanged.
		String eventManagerURL = serverURL.replace("APIManager", "EventManager");
		String response = this.communicator.executeHTTPPost(eventManagerURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int Id = jso.getInt("Id");
					int IdTerminal = jso.getInt("IdTerminal");
					int Tipo = jso.getInt("Tipo");
					String Descripcion = jso.getString("Descripcion");
					String Fecha = jso.getString("Fecha");
					int Estado = jso.getInt("Estado");
					double Latitud = jso.getDouble("Latitud");
					double Longitud = jso.getDouble("Longitud");
					String Parametros = jso.getString("Parametros");
					
					eventList.add(new Event(Id, IdTerminal, Tipo, Descripcion, Fecha, Estado, Latitud, Longitud, Parametros));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return eventList;		
	}	
		
	/**
	 * Same request plus a dt field. It holds the given Calendar formatted as year-month-day with
	 * dashes and a 24-hour clock, in the device's default time zone. Formatting runs outside the
	 * try, so a null date throws to the caller.
	 */
	protected ArrayList<Event> getEventList(String usr, String pas, Calendar date){
		ArrayList<Event> eventList = new ArrayList<Event>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		nameValuePairList.add(new BasicNameValuePair("fn", "e"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pwd", pas));
		nameValuePairList.add(new BasicNameValuePair("l", "es"));
		nameValuePairList.add(new BasicNameValuePair("rs", "JSON"));
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		nameValuePairList.add(new BasicNameValuePair("dt", SDF.format(date.getTime())));
		
		String eventManagerURL = serverURL.replace("APIManager", "EventManager");
		String response = this.communicator.executeHTTPPost(eventManagerURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					int Id = jso.getInt("Id");
					int IdTerminal = jso.getInt("IdTerminal");
					int Tipo = jso.getInt("Tipo");
					String Descripcion = jso.getString("Descripcion");
					String Fecha = jso.getString("Fecha");
					int Estado = jso.getInt("Estado");
					double Latitud = jso.getDouble("Latitud");
					double Longitud = jso.getDouble("Longitud");
					String Parametros = jso.getString("Parametros");
					
					eventList.add(new Event(Id, IdTerminal, Tipo, Descripcion, Fecha, Estado, Latitud, Longitud, Parametros));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return eventList;		
	}	
	
	/**
	 * Fetches raw tracking positions for one device between two instants and returns them flat,
	 * without grouping them into routes. The dates use slashes rather than the dashes of the event
	 * request.
	 */
	protected ArrayList<TrackingPosition> getPositionList(String usr, String pas, int deviceId, Calendar startDate, Calendar endDate){
		ArrayList<TrackingPosition> positionList = new ArrayList<TrackingPosition>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		nameValuePairList.add(new BasicNameValuePair("fn", "routes"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pas", pas));
		nameValuePairList.add(new BasicNameValuePair("deviceid", String.valueOf(deviceId)));
		nameValuePairList.add(new BasicNameValuePair("startdate", SDF.format(startDate.getTime())));
		nameValuePairList.add(new BasicNameValuePair("enddate", SDF.format(endDate.getTime())));
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();

			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					double Latitud = jso.getDouble("Latitud");
					double Longitud = jso.getDouble("Longitud");
					double Velocidad = jso.getDouble("Velocidad");
					String Fecha = jso.getString("Fecha");
					String Validez = jso.getString("Validez");
					int Rumbo = jso.getInt("Rumbo");
					int IdTerminal = jso.getInt("IdTerminal");
					int TipoPosicion = jso.getInt("TipoPosicion");
					
					positionList.add(new TrackingPosition(Latitud, Longitud, Velocidad, Fecha, Validez, Rumbo, IdTerminal, TipoPosicion));			
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return positionList;		
	}	

	/**
	 * Sends the same routes request as getPositionList but groups the ordered positions into Route
	 * objects by TipoPosicion. Type 1 opens a route, 2 adds an intermediate point, and 3 or 4 adds
	 * a point and closes the route. The route's distance is the closing point's Kms minus the Kms
	 * at its start.
	 */
	protected ArrayList<Route> getRouteList(String usr, String pas, int deviceId, Calendar startDate, Calendar endDate){
		ArrayList<Route> routeList = new ArrayList<Route>();
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		nameValuePairList.add(new BasicNameValuePair("fn", "routes"));
		nameValuePairList.add(new BasicNameValuePair("usr", usr));
		nameValuePairList.add(new BasicNameValuePair("pas", pas));
		nameValuePairList.add(new BasicNameValuePair("deviceid", String.valueOf(deviceId)));
		nameValuePairList.add(new BasicNameValuePair("startdate", SDF.format(startDate.getTime())));
		nameValuePairList.add(new BasicNameValuePair("enddate", SDF.format(endDate.getTime())));
		
		String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
		
		try{
			JSONArray ja = new JSONArray(response);
			int length = ja.length();
			// Kms of the most recent type-1 point, carried across iterations so the closing point
			// can subtract it. For example, a route starting at Kms 120.5 and closing at 134.0
			// gets a distance of 13.5.
			double distanceStart = 0;
						
			for (int i=0; i<length; i++){
				try{
					JSONObject jso = ja.getJSONObject(i);
					
					double Latitud = jso.getDouble("Latitud");
					double Longitud = jso.getDouble("Longitud");
					double Velocidad = jso.getDouble("Velocidad");					
					String Fecha = jso.getString("Fecha");
					String Validez = jso.getString("Validez");
					int Rumbo = jso.getInt("Rumbo");
					int IdTerminal = jso.getInt("IdTerminal");
					int TipoPosicion = jso.getInt("TipoPosicion");
					double Kms = jso.getDouble("Kms");
					
					// Any TipoPosicion outside 1 to 4 matches no case, and that point is dropped
					// without logging.
					switch(TipoPosicion){
						// Starts a new route whose start date and first position come from this
						// point.
						case 1:
							routeList.add(new Route());
							routeList.get(routeList.size() - 1).setStartDate(Fecha);
							routeList.get(routeList.size() - 1).getPositions().add(new TrackingPosition(Latitud, Longitud, Velocidad, Fecha, Validez, Rumbo, IdTerminal, TipoPosicion));
							distanceStart = Kms;
							break;
						
						// Intermediate points always join the last route. If no route is open yet,
						// get(-1) throws IndexOutOfBoundsException and the per-entry catch skips
						// the point.
						case 2:
							routeList.get(routeList.size() - 1).getPositions().add(new TrackingPosition(Latitud, Longitud, Velocidad, Fecha, Validez, Rumbo, IdTerminal, TipoPosicion));
							break;
						
						// Closing point: it is appended, then the end date and distance are set. A
						// later type 2 with no new type 1 is still appended to this route.
						case 3:
							routeList.get(routeList.size() - 1).getPositions().add(new TrackingPosition(Latitud, Longitud, Velocidad, Fecha, Validez, Rumbo, IdTerminal, TipoPosicion));
							routeList.get(routeList.size() - 1).setEndDate(Fecha);
							routeList.get(routeList.size() - 1).setDistance(Kms-distanceStart);
							break;
							
						// Handled the same way as type 3.
						case 4:
							routeList.get(routeList.size() - 1).getPositions().add(new TrackingPosition(Latitud, Longitud, Velocidad, Fecha, Validez, Rumbo, IdTerminal, TipoPosicion));
							routeList.get(routeList.size() - 1).setEndDate(Fecha);		
							routeList.get(routeList.size() - 1).setDistance(Kms-distanceStart);
						break;			
					}
					
				}catch (Exception e){
					Log.e("LocalizaMovil", e.getMessage());
				}		
			}
		}catch (Exception e){
			Log.e("LocalizaMovil", e.getMessage());
		}		
		return routeList;		
	}

	/**
	 * Validates credentials and returns the server's ResponseCode string unchanged, or ERROR when
	 * the request or parsing fails. Callers compare strings here, not the int constants.
	 */
	protected String verifyUser(String usr, String pas){
		String responseCode = "ERROR";
		
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "validate_user"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			
			responseCode = jso.getString("ResponseCode");
			
		}catch (Exception e){
		}
		
		return responseCode;		
	}
	
  	/**
  	 * Like verifyUser, but calls a separate validation function and also sends the device
  	 * identifier as dev. It is public, unlike most methods here.
  	 */
  	public String verifyUserMt(String usr, String pas, String dev){
		String responseCode = "ERROR";
		
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "validate_user_mt"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("dev", dev));
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			
			responseCode = jso.getString("ResponseCode");
			
		}catch (Exception e){
		}
		
		return responseCode;		
	}  
	
	/**
	 * Links a family member's device to the account, sending the member's device id, name, phone
	 * and image id. ERROR_PERMISIONS_JOINING returns the bare value 4, and the other codes map as
	 * in createNewPoi.
	 */
	protected int associateDeviceInAccount(String usr, String pas, FamilyMember fm){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "associate_device_in_account"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("deviceid", fm.getDeviceId()));
			nameValuePairList.add(new BasicNameValuePair("devicename", fm.getName()));
			nameValuePairList.add(new BasicNameValuePair("devicephone", fm.getPhoneNumber()));
			nameValuePairList.add(new BasicNameValuePair("deviceimageid", String.valueOf(fm.getImageId()) ));
			
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return OK_RESPONSE_CODE;			

			else if (responseCode.equals("ERROR"))
				return WRONG_USER_RESPONSE_CODE;
			
			else if (responseCode.equals("ERROR_PERMISIONS"))
				return WRONG_PASSWORD_RESPONSE_CODE;
			
			else if (responseCode.equals("ERROR_PERMISIONS_JOINING"))
				return 4;

		}catch (Exception e){
			return WRONG_USER_RESPONSE_CODE;
		}

		return ERROR_RESPONSE_CODE;		
	}
	
	/**
	 * Creates an account with the user's e-mail as usr. Returns true only for an OK reply.
	 */
	protected boolean createAccount(User user){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "create_account"));
			nameValuePairList.add(new BasicNameValuePair("usr", user.geteMail()));
			nameValuePairList.add(new BasicNameValuePair("pas", user.getPassword()));
			nameValuePairList.add(new BasicNameValuePair("name", user.getName()));
			nameValuePairList.add(new BasicNameValuePair("surname", user.getSurName()));
			nameValuePairList.add(new BasicNameValuePair("accounttype", String.valueOf(user.getAccountType())));
			
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return true;
			
		}catch (Exception e){
			return false;
		}

		return false;				
	}
	
	/**
	 * Removes a member's device from the account, authenticating with the User object's e-mail and
	 * password. The device field is named device_id, with an underscore, unlike deviceid
	 * elsewhere.
	 */
	protected boolean deleteFamilyMember(User user, FamilyMember member){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "delete_device"));
			nameValuePairList.add(new BasicNameValuePair("usr", user.geteMail()));
			nameValuePairList.add(new BasicNameValuePair("pas", user.getPassword()));
			nameValuePairList.add(new BasicNameValuePair("device_id", member.getDeviceId()));
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return true;
			
		}catch (Exception e){
			return false;
		}

		return false;				
	}

	/**
	 * Sends the disable flag as the text true or false and returns the server's ResponseCode
	 * string, or ERROR on failure.
	 */
	protected String disableVehicleStart(String usr, String pas, int deviceId, boolean disable){
		String responseCode = "ERROR";
		
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "disable_start"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("deviceid", String.valueOf(deviceId)));
			nameValuePairList.add(new BasicNameValuePair("disable", String.valueOf(disable)));
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			
			responseCode = jso.getString("ResponseCode");
			
		}catch (Exception e){
		}
		
		return responseCode;		
	}
	
	/**
	 * Returns ResponseCode as text, or ERROR when the request or parsing fails. The caller cannot
	 * tell that local ERROR from one sent by the server.
	 */
	protected String openVehicle(String usr, String pas, int deviceId){
		String responseCode = "ERROR";
		
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "open_vehicle"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("deviceid", String.valueOf(deviceId)));
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			
			responseCode = jso.getString("ResponseCode");
			
		}catch (Exception e){
		}
		
		return responseCode;		
	}
	
	/**
	 * Counterpart of openVehicle, with the same result handling.
	 */
	protected String closeVehicle(String usr, String pas, int deviceId){
		String responseCode = "ERROR";
		
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "close_vehicle"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("deviceid", String.valueOf(deviceId)));			
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			
			responseCode = jso.getString("ResponseCode");
			
		}catch (Exception e){
		}
		
		return responseCode;		
	}	
	
	/**
	 * Reports a scanned QR text and the capture coordinates for the device. The device id goes in
	 * the id field rather than deviceid.
	 */
	protected String sendQRCapture(String deviceId, String qrtext, double lat, double lon){
		String responseCode = "ERROR";
		
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "send_qr_capture"));
			nameValuePairList.add(new BasicNameValuePair("id", deviceId));
			nameValuePairList.add(new BasicNameValuePair("qrtext", qrtext));
			// The coordinate strings use a dot as the decimal separator, which the replace
			// enforces.
			nameValuePairList.add(new BasicNameValuePair("lat", String.valueOf(lat).replace(',', '.')));
			nameValuePairList.add(new BasicNameValuePair("lon", String.valueOf(lon).replace(',', '.')));
					
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			
			responseCode = jso.getString("ResponseCode");
			
		}catch (Exception e){
		}
		
		return responseCode;		
	}	
	
	/**
	 * Registers an external device against a POI type and a container type at the given position.
	 * Result handling is as in sendQRCapture.
	 */
	protected String registerWamaDevice(String deviceId, String wamaDeviceId, int poiTypeId, int containerTypeId, double latitude, double longitude){
		String responseCode = "ERROR";
		
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "register_wama_device"));
			nameValuePairList.add(new BasicNameValuePair("deviceid", deviceId));
			nameValuePairList.add(new BasicNameValuePair("wamadeviceid", wamaDeviceId));
			nameValuePairList.add(new BasicNameValuePair("poitypeid", String.valueOf(poiTypeId)));
			nameValuePairList.add(new BasicNameValuePair("containertypeid", String.valueOf(containerTypeId)));			
			nameValuePairList.add(new BasicNameValuePair("latitude", String.valueOf(latitude).replace(',', '.')));
			nameValuePairList.add(new BasicNameValuePair("longitude", String.valueOf(longitude).replace(',', '.')));
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			
			responseCode = jso.getString("ResponseCode");
			
		}catch (Exception e){
		}
		
		return responseCode;		
	}	
	
	/**
	 * Raises an SOS event for the device id and returns ResponseCode, or ERROR on failure.
	 */
	protected String sendSOSEvent(String deviceId){
		String responseCode = "ERROR";
		
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "send_sos_event"));
			nameValuePairList.add(new BasicNameValuePair("id", deviceId));
					
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			
			responseCode = jso.getString("ResponseCode");
			
		}catch (Exception e){
		}
		
		return responseCode;		
	}	
	
	/**
	 * Changes the password. This method recognises its own strings WRONG USER and WRONG PASSWORD,
	 * with spaces, and maps them to codes 2 and 3. Anything else, including an exception, returns
	 * ERROR_RESPONSE_CODE.
	 */
	protected int changePassword(String usr, String pas, String newPas){
		try{	
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			nameValuePairList.add(new BasicNameValuePair("fn", "change_password"));
			nameValuePairList.add(new BasicNameValuePair("usr", usr));
			nameValuePairList.add(new BasicNameValuePair("pas", pas));
			nameValuePairList.add(new BasicNameValuePair("new_pas", newPas));
			
			
			String response = this.communicator.executeHTTPPost(serverURL, nameValuePairList);
			JSONObject jso = new JSONObject(response);
			String responseCode = jso.getString("ResponseCode");

			if (responseCode.equals("OK"))
				return OK_RESPONSE_CODE;			

			else if (responseCode.equals("WRONG USER"))
				return WRONG_USER_RESPONSE_CODE;
			
			else if (responseCode.equals("WRONG PASSWORD"))
				return WRONG_PASSWORD_RESPONSE_CODE;
			
		}catch (Exception e){
			return ERROR_RESPONSE_CODE;
		}

		return ERROR_RESPONSE_CODE;		
	}
	
	
	/**
	 * Overload without arguments: it only reads the shared address and makes no request, unlike
	 * getServerURL(usr, pas).
	 */
	public String getServerURL(){
		return serverURL;
	}
	
	/**
	 * Assigns the static field, so the new address applies to later requests from every instance.
	 */
	public void setServerURL(String serverURL){
		ApiManager.serverURL = serverURL;
	}	
}
