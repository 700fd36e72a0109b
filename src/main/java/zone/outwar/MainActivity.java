/*
 * Runs a map-based multiplayer game screen. Server JSON arrives through messageReceived, which
 * fills the players and objects lists that are drawn on the GoogleMap. Taps, long presses, marker
 * clicks and camera or location changes become firing, building, drone moves and camera following,
 * and are sent back as quoted-string JSON through tcpClient.responseServer. Startup order matters:
 * onCreate builds the map, controls and sounds, then a watcher thread creates the TCPClient. Most
 * outgoing calls stay no-ops until playerInit() holds after an "auth" reply, and then weapons,
 * buildings, objects and drones are requested in a chain.
 */
package zone.outwar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as every map listener in initilizeMap and as the TCPClient message
 * sink, so all game input funnels through these overrides on the same shared fields.
 */
public class MainActivity extends Activity implements 
		TCPClient.OnMessageReceived,
		GoogleMap.OnMyLocationChangeListener, 
		GoogleMap.OnMapClickListener, 
		GoogleMap.OnMapLongClickListener,
		GoogleMap.OnMarkerClickListener, 
		GoogleMap.OnMyLocationButtonClickListener, 
		GoogleMap.OnCameraChangeListener,
		GoogleMap.OnInfoWindowClickListener,
		SoundPool.OnLoadCompleteListener{
	
    //GoogleAnalitycs section
	public enum TrackerName {
	    APP_TRACKER, 
	    GLOBAL_TRACKER,      
	    ECOMMERCE_TRACKER, 
	}
    /**
     * Lazily filled cache, so each TrackerName gets at most one Tracker for the life of the
     * activity.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Synchronized so two callers cannot both miss the cache and build duplicate trackers; every
     * branch currently builds from the same R.xml.global_tracker configuration.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
    
    /**
     * Set true for the duration of messageReceived and reset in its finally block, so it is false
     * again even when parsing fails.
     */
    public boolean UIBusy = false;
	//parts of application
	AccountManager mAccountManager;
	/**
	 * Highlight circle of the chosen build spot; drawn by selectBuildingLocation and removed by
	 * unselectBuildingLocation.
	 */
	private Circle buildSelection = null;
	public String userAccountName = "";
	private GoogleMap googleMap = null;
	/**
	 * Location fallback used by getCurrentLocation when the map has no my-location fix yet.
	 */
	GPSTracker tracker = null;
	/**
	 * Replaced by the watcher thread whenever it is null or its restart flag is set, so other code
	 * must not hold on to an old instance.
	 */
	public TCPClient tcpClient = null;

	// **------ begin of application settings ------
	// **------ map part ------
	int Base_radious = 50;
	/**
	 * Close zoom the my-location button returns to when toggling back in.
	 */
	double Base_zoom = 17.3; 
	/**
	 * setIconZoom swaps marker icon sizes only when the zoom crosses this level.
	 */
	double Base_delimiter_zoom = 9;
	/**
	 * Far zoom the my-location button switches to on its second press.
	 */
	double Base_zoomOut = 6;
	/**
	 * Records which icon size is on screen so setIconZoom resizes only once per crossing.
	 */
	boolean Big_icon_size = true;
	/**
	 * Overwritten on every camera change and used as the zoom when updateCameraLocation follows
	 * the player.
	 */
	double curZoomLevel = Base_zoom;
	/**
	 * When true the camera follows the player's location; user camera moves, marker clicks and
	 * zoomCameraLocation clear it.
	 */
	boolean holdLocation = true; 
	/**
	 * Drives the zoom toggle in onMyLocationButtonClick; onCameraChange forces it true whenever
	 * follow mode is off.
	 */
	boolean zoomedOut = false;
	int cameraCount = 0;
	/**
	 * Stays true until the first camera animation finishes, so early camera changes do not cancel
	 * follow mode.
	 */
	boolean  firstAnimation = true;
	/**
	 * Raised just before a programmatic camera animation so the next onCameraChange is not
	 * mistaken for a user pan; it absorbs exactly one change.
	 */
	boolean updatingCameraLocation = false;
	/**
	 * Lets the anonymous watcher thread pass the activity as both context and listener to
	 * TCPClient.
	 */
	final MainActivity that = this;
	/**
	 * Set to 1 in the "auth" branch when the server sends latitude 0; onMapClick then shows the
	 * hint once and moves it to 2.
	 */
	int userGuide = 0; // 0 none, 1 hint shown at login, 2 hint shown on map click
	// **------ end of application settings ------

	public List<Player> players = new ArrayList<Player>();
	/**
	 * The user's own entries: the player created on auth and any dynamic object whose parent_id
	 * equals user_id. Each entry is also in players.
	 */
	public List<Player> my_players = new ArrayList<Player>();
	/**
	 * Tracked buildings, looked up by id through getObject; hidden ones stay in the list until
	 * hideAllObjectsPlayers clears it.
	 */
	public List<Object> objects = new ArrayList<Object>();
	/**
	 * Set by the "buildings" reply; long-click building is ignored until then.
	 */
	public boolean objectsLoaded = false;
	
	/**
	 * The user's own Player, created in the "auth" branch; its presence is part of playerInit().
	 */
	public Player player = null;
	/**
	 * The player the user currently controls; starts as player and changes when one of the user's
	 * own markers is clicked.
	 */
	public Player currentPlayer = null;
	/**
	 * Remains 0 until the server authenticates, so before that no dynamic object is skipped as
	 * "own".
	 */
	private long user_id = 0;
	private String user_name = "";
	/**
	 * Counts re-sent auth requests; after five, the user only gets a toast.
	 */
	private int authRetries = 0;
	/**
	 * Suppresses the next camera-position report to the server after firing at a marker.
	 */
	private boolean afterMarkerFire = false;
	/**
	 * Drone destination; non-null while a movePlayer loop is pending, which also keeps a second
	 * loop from starting.
	 */
	private LatLng moveLocation = null;
	/**
	 * Delay between movePlayer steps.
	 */
	final int moveInterval = 400; // ms 
	/**
	 * Target step size. movePlayer divides the whole distance evenly, so the real step lies
	 * between 300 and just under 600 m.
	 */
	final int stepLength = 300; // m
	
	/**
	 * Used by drawExplosion to vibrate for a time proportional to the blast radius.
	 */
	private Vibrator vibrator = null;
	Thread tcpClientThread = null;


    Circle myCircle;
    /**
     * Weapon and building panel; it gets a back-reference to this activity in initControls.
     */
    GameBar gameBar;
    boolean isNormalMap = true;
    
    /**
     * Show the coordinates of the last long click or fire target.
     */
    TextView xCoordTextView;
    TextView yCoordTextView;

	/**
	 * True is war mode, where taps fire; false is run mode, where taps move drones. Only
	 * setGameMode changes it.
	 */
	public boolean gameMode = false;
	/**
	 * Set when one of the user's own buildings is clicked in war mode, so the next map click
	 * restores war mode.
	 */
	public boolean ownAfterFire = false;

    private SoundPool sp;
    private SoundPool sp_back;
    
    /**
     * Convenience launcher that starts this activity from any context.
     */
    public static void start(Context ctx) {
        Intent i = new Intent(ctx, MainActivity.class);
        ctx.startActivity(i); 
    }
    
    /**
     * Local part of the first Google account name, or "Unknown" when there is none.
     */
    String username="Unknown";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        tracker = new GPSTracker(this);
        
        
       	Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("OutWar Zone");
        t.send(new HitBuilders.AppViewBuilder().build());
        
        super.onCreate(savedInstanceState);
       	// permitAll turns off StrictMode detection for the calling thread, which is the UI thread
       	// here.
       	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
       	StrictMode.setThreadPolicy(policy); 
		setContentView(R.layout.activity_main);
		// Fades from opaque to transparent in 500 ms and back, forever, so one full blink takes a
		// second. The same instance runs on both loading labels and is cancelled when the weapons
		// arrive.
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500); //You can manage the blinking time with this parameter
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

		// Separate blinking animation for the red loading image, so cancelling the label animation
		// does not stop it.
		animation2 = new AlphaAnimation(1.0f, 0.0f);
		animation2.setDuration(500); //You can manage the blinking time with this parameter
		animation2.setInterpolator(new LinearInterpolator());
		animation2.setRepeatCount(Animation.INFINITE);
		animation2.setRepeatMode(Animation.REVERSE);
		
		TextView loadingLabel1 = (TextView) findViewById(R.id.loadingLabelText1);
		loadingLabel1.startAnimation(animation); 
		
		TextView loadingLabel2 = (TextView) findViewById(R.id.loadingLabelText2);
		loadingLabel2.startAnimation(animation); 
		
		loadingImageGreen = (ImageView) findViewById(R.id.imageLoadingGreen);
		
		loadingImageBack = (ImageView) findViewById(R.id.imageLoadingBack);
		
		loadingImageRed = (ImageView) findViewById(R.id.imageLoadingRed);
		loadingImageRed.startAnimation(animation2);
        
		try {
			//Add virations for damage 
			vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			
			//Account Section
			mAccountManager = AccountManager.get(this);
			// Only the first Google account is used; its full name is later sent in auth retries
			// as 'account'.
			Account[] accounts = mAccountManager.getAccountsByType("com.google");
			if(accounts.length > 0){
				userAccountName = accounts[0].name;
				String [] parts = userAccountName.split("@");
				if(parts.length > 0 && parts[0] != null){
					username = parts[0];
				}
			}else{
				Toast.makeText(this, "No Google Account were founded!", Toast.LENGTH_LONG).show();
			}
			
			//Init Section
			initilizeMap();
			initControls();
			initSound();
			
			//TCP/IP Section
			tcpClientThread = new Thread() {
			    public void run() {
			        boolean mRun = true;
			        while(mRun){
			            try {
							if (tcpClient == null){
								tcpClient = new TCPClient(that,that);
			            		new Thread(tcpClient).start();
			            	}else if(tcpClient.restart == true){
								tcpClient = new TCPClient(that,that);
			            		new Thread(tcpClient).start();
			            	}
			            	Thread.sleep(10000);
			            } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        break;
	                    }
			            
			        }
			    } 
			};
			tcpClientThread.start();

		} catch (Exception e) {
			showToast(e.toString());
			e.printStackTrace();
		}                
	}

	/**
	 * Picks the Builder-based pool from API 21 on and the legacy constructor below it.
	 */
	protected SoundPool createSoundPool(SoundPool sounds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return createNewSoundPool(sounds);
        else return createOldSoundPool(sounds);
	}

	@SuppressWarnings("deprecation")
	protected SoundPool createOldSoundPool(SoundPool sounds) {
        // Legacy pool: at most 5 simultaneous streams on the music stream, sample-rate quality 0.
        return new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}
	
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected SoundPool createNewSoundPool(SoundPool sounds) {
        AudioAttributes attributes =new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        SoundPool soundPool = new SoundPool.Builder()
        .setMaxStreams(25).setAudioAttributes(attributes).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener () {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
			}
        	
        });
		return soundPool;
	}
	
    int soundIDWeaponSound1;
    int soundIDWeaponSound2;
    int soundIDWeaponSound3;
    int soundIDWeaponSound4;
    int soundIDWeaponSound5;
    int soundIDOutOfrange;
    int soundIDCrushBuilding;
    int soundIDConstruction;
    int soundBack;
    int []soundArray;
    
    /**
     * Loads each sample once and files its pool ID in soundArray. Slots 1 to 5 match weapon ids,
     * so setEffects can index by weapon id, and slots 96 to 99 hold fixed effects. Every other
     * slot stays 0, with no sample behind it.
     */
    private void initSound(){
    	sp = createSoundPool(sp);
    	soundIDWeaponSound1 = sp.load(this, R.raw.shot1, 1);
    	soundIDWeaponSound2 = sp.load(this, R.raw.shot2, 1);
    	soundIDWeaponSound3 = sp.load(this, R.raw.shot3, 1);
    	soundIDWeaponSound4 = sp.load(this, R.raw.shot4, 1);
    	soundIDWeaponSound5 = sp.load(this, R.raw.shot5, 1);
    	soundIDOutOfrange = sp.load(this, R.raw.out_of_range, 1);
    	soundIDCrushBuilding = sp.load(this, R.raw.building_destroy1, 1);
    	soundIDConstruction = sp.load(this, R.raw.construction, 1);
    	soundBack = sp.load(this, R.raw.back, 1);
    	// Sized 100, so any id used as an index must be 0 to 99, or the lookup throws
    	// ArrayIndexOutOfBoundsException.
    	soundArray = new int[100];
    	soundArray[1] = soundIDWeaponSound1;
    	soundArray[2] = soundIDWeaponSound2;
    	soundArray[3] = soundIDWeaponSound3;
    	soundArray[4] = soundIDWeaponSound4;
    	soundArray[5] = soundIDWeaponSound5;
    	soundArray[99] = soundIDOutOfrange;
    	soundArray[98] = soundIDCrushBuilding;
    	soundArray[97] = soundIDConstruction;
    	soundArray[96] = soundBack;
    }
    
    /**
     * Wires the game bar to this activity and the map-corner image to the map type toggle.
     */
    private void initControls() {
       gameBar = (GameBar) findViewById(R.id.gameBar1);
       gameBar.setParent(this);

       xCoordTextView = (TextView) gameBar.findViewById(R.id.x_coord_text);
       yCoordTextView = (TextView) gameBar.findViewById(R.id.y_coord_text);
       
       ImageView mapCorner = (ImageView) findViewById(R.id.map_corner);
       // Switches between satellite and normal maps, keeping isNormalMap in step with the map's
       // current type.
       mapCorner.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			if (isNormalMap) 
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else 
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
           
           isNormalMap = !isNormalMap;
        }
      });
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * Killing its own process ends every thread of the app, including the watcher and TCP client
     * threads.
     */
    @Override
    protected void onDestroy() {
    	android.os.Process.killProcess(android.os.Process.myPid());
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    /**
     * Runs only while googleMap is null. It gets the map from the fragment and registers this
     * activity for each map callback. Zoom buttons and the compass are hidden, while zoom and
     * rotate gestures and the my-location button stay on.
     */
    private void initilizeMap() {
    	if (googleMap == null) {
    		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
  		 
    		// check if map is created successfully or not
    		if (googleMap == null) {
    			Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
    		}else{
			 googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			 googleMap.setOnMyLocationChangeListener(this);  
			 googleMap.setOnMyLocationButtonClickListener(this);
			 googleMap.setOnCameraChangeListener(this);
			 googleMap.setOnMapClickListener(this);
			 googleMap.setOnMapLongClickListener(this);
			 googleMap.setOnMarkerClickListener(this);
			 googleMap.setOnInfoWindowClickListener(this);
			 googleMap.getUiSettings().setZoomGesturesEnabled(true);
			 googleMap.getUiSettings().setZoomControlsEnabled(false);
			 googleMap.setMyLocationEnabled(true);
			 googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			 googleMap.getUiSettings().setCompassEnabled(false);
			 googleMap.getUiSettings().setRotateGesturesEnabled(true);
    		}
    	}
    }
    
	/**
	 * Returns metres between two points, computed by Location.distanceTo; the provider names are
	 * only labels.
	 */
	public float distanceBetween(double latA, double lngA,double latB, double lngB){
		Location locationA = new Location("point A");
		locationA.setLatitude(latA);
		locationA.setLongitude(lngA);
		Location locationB = new Location("point B");
		locationB.setLatitude(latB);	
		locationB.setLongitude(lngB);
		return locationA.distanceTo(locationB);
	}	
	
	/**
	 * PLAYER and DRON entries with another user's id are created once and only moved on later
	 * updates. New ones whose parent_id is user_id also join my_players. Any other type adds a
	 * fresh semi-transparent red marker each time, and it is not tracked.
	 */
	private void setDynamicObject(long id, long parent_id, String username, DynamicObjTypes bType, LatLng location, int plasma, int capacity, int level){

		switch(bType){
		case PLAYER: case DRON:
				if(user_id != id){
				    Player temp_player = getPlayer(id);
				    if(temp_player == null){
							Player new_player = new Player(this, id, parent_id, username, location, googleMap, false, plasma, capacity, level, bType);
							players.add(new_player);
							if(user_id == parent_id){
								my_players.add(new_player);
							}
				    }else {
				    	temp_player.setLocation(location);
				    }
				}
				break;
		default:
				MarkerOptions markerOpt = new MarkerOptions().position(location).alpha(0.5f);	
				markerOpt.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				googleMap.addMarker(markerOpt);
		break;
		}	
	}
	
	/**
	 * Missing fields fall back to optLong, optInt and optString defaults (0 or empty), unlike the
	 * strict "object" branch of messageReceived. type must lie in ObjTypes' ordinal range 0 to 10.
	 */
	private void setObjects(JSONArray itemsArray){
		for (int i = 0; i < itemsArray.length(); i++) {
		    JSONObject jObj = itemsArray.optJSONObject(i);
			long id = jObj.optLong("id");
			long creator_id = jObj.optLong("creator_id");
			long owner_id = jObj.optLong("owner_id");
			String username = jObj.optString("user_name");
			int obj_type = jObj.optInt("type");
			int radius = jObj.optInt("radius");
			String title = jObj.optString("title");
			int plazma = jObj.optInt("plazma");
			int max_capacity = jObj.optInt("max_capacity");
			int build_index = jObj.optInt("build_index");
			
			setObject(id, creator_id, owner_id, username, ObjTypes.values()[obj_type], obj_type, title, build_index, plazma, max_capacity, radius, new LatLng(jObj.optDouble("lat"), jObj.optDouble("lon")));
		}
	}
	
	/**
	 * Known building types are kept in objects, created on first sight and only moved afterwards.
	 * OTHER becomes an untracked red marker titled with the title, plus a circle of the given
	 * radius with a faint blue fill and a stronger blue outline.
	 */
	private void setObject(long id, long creator_id, long owner_id, String username, ObjTypes bType, int intType, String title, int build_index, int plazma, int max_capacity, int radius, LatLng location){
		MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(location.latitude, location.longitude)).alpha(0.5f);		
		switch(bType){
		case PLAZMA: case STATION: case MINER: case STORAGE: case WEAPONS: case TURRET: case ENGINERY: case HIGHTECH: case REACTOR: case SHIELD:
				Object temp_object = getObject(id);
				if(temp_object == null){
					objects.add(new Object(this, id, creator_id, owner_id, username, bType, intType, title, build_index, plazma, max_capacity, radius, location, googleMap));
				}else{
					temp_object.setLocation(location);
				}
				break;
		default:
				markerOpt.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				markerOpt.title(title);
				googleMap.addMarker(markerOpt);
				drawCircle(location, radius, 0x100000ff, 0x400000ff);
			break;
		}
	}
	
	/**
	 * Only FIRE has an effect, and only when the shooter is a visible listed player. It draws the
	 * explosion from the shooter's position, plays the weapon's shot, and plays the slot-96 sample
	 * with loop 1, so it sounds twice with the right channel at 0.2.
	 */
	private void setEffects(ObjEffects eType, LatLng location, int weaponType, int radius, int capacity, long userId){
		switch(eType){
		case FIRE: Player player = getPlayer(userId);
					if(player != null){
						drawExplosion(location, radius, capacity, 3, player);
						playSound(this, sp, soundArray[weaponType], 0);
						playSound(this, sp, soundArray[96], 1);
						}
					break;
		default: break;
		}
	}
	


	/**
	 * Hides and drops every object and player, marks objects as not loaded and asks for war mode.
	 * setGameMode does nothing before playerInit().
	 */
	public void hideAllObjectsPlayers(){
		for(int i=0;i<objects.size();i++){
			objects.get(i).hide();
		}
		objects.clear();
		objectsLoaded = false;
		setGameMode(true);
		
		for(int i=0;i<players.size();i++){
			players.get(i).hide();
		}
		players.clear();
		my_players.clear();
	}
	/**
	 * Prefers the map's my-location fix and falls back to GPSTracker; returns null when neither
	 * has a location.
	 */
	public Location getCurrentLocation(){
		Location location = null;
		if(googleMap != null){
			location = googleMap.getMyLocation();	
		}
		
		if(location == null && tracker != null){
			location = tracker.getLocation();	
		}
		
		return location;
	}
	/**
	 * Last camera target, recorded in onCameraChange and sent with set_object requests.
	 */
	public double cam_lat;
	public double cam_lon;
	/**
	 * Always leaves follow mode and animates for 1 s to the location at the given zoom, bearing 45
	 * and tilt 55. Returns 1 if it animated, 0 when the player is not ready or the location is
	 * null.
	 */
	public int zoomCameraLocation(Location location, double _zoom) {
		holdLocation = false;
		if (playerInit() && location != null) {

			updatingCameraLocation = true;
			LatLng currentLocation = new LatLng(location.getLatitude(),
					location.getLongitude());

			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(currentLocation) // Sets the center of the map to
												// location user
					.zoom((float) _zoom) // Sets the zoom
					.bearing(45) // Sets the orientation of the camera
					.tilt(55) // Sets the tilt of the camera to 55 derees
					.build(); // Creates a CameraPosition from the builder

			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition), 1000,
					new GoogleMap.CancelableCallback() {

						@Override
						public void onFinish() {
							if (firstAnimation) {
								firstAnimation = false;
							}
						}

						@Override
						public void onCancel() {
						}
					});

			return 1;
		}
		return 0;
	}
    /**
     * Animates only while follow mode is on, using curZoomLevel. It still returns 1 whenever the
     * player is ready and the location is non-null, even if nothing moved.
     */
    public int updateCameraLocation(Location location){
    	if (playerInit() && location != null) {
    		if(holdLocation){
				updatingCameraLocation = true;
				LatLng currentLocation = new LatLng(location.getLatitude(),
						location.getLongitude());

				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(currentLocation) // Sets the center of the map to
													// location user
						.zoom((float) curZoomLevel) // Sets the zoom
						.bearing(45) // Sets the orientation of the camera
						.tilt(55) // Sets the tilt of the camera to 55 derees
						.build(); // Creates a CameraPosition from the builder

				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition), 1000,
						new GoogleMap.CancelableCallback() {

							@Override
							public void onFinish() {
								if (firstAnimation) {
									firstAnimation = false;
								}
							}

							@Override
							public void onCancel() {
							}
						});
    		}
    		return 1;
    	}
    	return 0;
    }
    
	@Override
	public void onCameraChange(CameraPosition position) {
		cam_lat = position.target.latitude;
		cam_lon = position.target.longitude;
		if (updatingCameraLocation == true) {
			updatingCameraLocation = false;
		}else{
			if(!firstAnimation){ // Ignore first init camera update	
				holdLocation = false;
			}		
		}
		if(afterMarkerFire){
			afterMarkerFire = false;
		}else{
			serverCameraUpdateLocation(position.target.latitude, position.target.longitude);
		}
		
		setIconZoom(position.zoom);
		curZoomLevel = position.zoom;
		if(holdLocation == false){
			zoomedOut = true;
		}
	}
 
	@Override
	public boolean onMyLocationButtonClick() {
		if(playerInit()){
			if(holdLocation){ //Second Click
				if(zoomedOut){
					curZoomLevel = Base_zoom;	
				}else{
					curZoomLevel = Base_zoomOut;
				}
				zoomedOut = !zoomedOut;
			}
			holdLocation = true;
			updateCameraLocation(currentPlayer.getLocationA());
		}
		return true;
	}
	public double long_click_lat;
	public double long_click_lon;
	
	/**
	 * Gate for all server traffic and most game actions: the client exists, is connected, and auth
	 * has produced the user's player.
	 */
	public boolean playerInit(){
		return (tcpClient != null && tcpClient.connected && player != null);
	}
	@Override
	public void onMyLocationChange(Location location) {
		if(playerInit()){
			if(player == currentPlayer){
				updateCameraLocation(location);
			}
			float distanceDiff = distanceBetween(player.lat, player.lon, location.getLatitude(), location.getLongitude());
			// Only report moves of at least 1 meter
			if(distanceDiff >= 1){
				player.setLocation(location);
				updateUserLocation(player, player.lat, player.lon);				
			}
		}
	}
	
	/**
	 * Acts only when the zoom crosses 9 against the current size. With big icons, zoom 8 shrinks
	 * every visible icon and sets the flag false, a later 8.5 does nothing, and 10 enlarges them
	 * again. Exactly 9 never triggers.
	 */
	private void setIconZoom(double zoom) {
		if ((zoom > Base_delimiter_zoom && !Big_icon_size)
				|| (zoom < Base_delimiter_zoom && Big_icon_size)) {
			List<Object> o_list = getObjectsList();
			for(int x=0;x<o_list.size();x++){
				o_list.get(x).setIconZoom(zoom);
			}
			
			List<Player> p_list = getPlayersList();
			for(int x=0;x<p_list.size();x++){
				p_list.get(x).setIconZoom(zoom);
			}			
		
			Big_icon_size = !Big_icon_size;
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker){
		holdLocation = false;
		
		Player obj_player = getPlayerByMarker(marker);
		if(obj_player != null && (obj_player.id == user_id || obj_player.parent_id == user_id)){
			boolean warMode = isWarMode();
			setGameMode(false);
			currentPlayer = obj_player;
			if(warMode)
			setGameMode(true);
		}else{
			Object obj = getObjectByMarker(marker);
			if(obj != null && obj.owner_id == user_id){
				if(isWarMode()){
					ownAfterFire = true;
				}
				setGameMode(false);
			}else{
				unselectBuildingLocation();
				
				if(isWarMode()){
					Fire(marker.getPosition());	
					afterMarkerFire = true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * Red ring whose outline alpha steps from 0x80 to 0x60 at once, then 0x30 at 100 ms and 0 at
	 * 200 ms, and is removed at 300 ms.
	 */
	private void fastFadeOutRedCircle(LatLng location, int radius){
		
		final Circle c = drawCircle(location, radius, 0x00000000, 0x80ff0000);
		c.setStrokeWidth(5f);
		Handler h= new Handler();
			h.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				        c.setStrokeColor(0x60ff0000);
				    }
			}, 0);
				
			h.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	c.setStrokeColor(0x30ff0000);
					    }
					}, 100);
			
			h.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	c.setStrokeColor(0x00000000);
					    }
					}, 200);
			
			h.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	c.remove();
				    }
				}, 300);
	}
	
	/**
	 * Same fade as fastFadeOutRedCircle, started 100 ms later; the circle is removed at 400 ms.
	 */
	private void fadeOutRedCircle(LatLng location, int radius){
		
		final Circle c = drawCircle(location, radius, 0x00000000, 0x80ff0000);
		c.setStrokeWidth(5f);
		Handler h= new Handler();		
		
			h.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				        c.setStrokeColor(0x60ff0000);
				    }
			}, 100);
				
			h.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	c.setStrokeColor(0x30ff0000);
					    }
					}, 200);
			
			h.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	c.setStrokeColor(0x00000000);
					    }
					}, 300);
			
			h.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	c.remove();
				    }
				}, 400);
	}
	
	/**
	 * Red 7 px shot line from shooter to target that fades in 100 ms steps and is removed at 400
	 * ms.
	 */
	private void drawFireLine(LatLng userLocation, LatLng location ){
		
		PolylineOptions lineOptions = new PolylineOptions().add(userLocation, location).width(7).color(Color.RED);
		final Polyline line = googleMap.addPolyline(lineOptions);
		Handler h= new Handler();
					
			h.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					        line.setColor(0x60ff0000);
					    }
					}, 100);
				
			h.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	line.setColor(0x30ff0000);
					    }
					}, 200);
			
			h.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	line.setColor(0x00000000);
					    }
					}, 300);
			
			h.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	line.remove();
				    }
				}, 400);
	}
    
	/**
	 * Returns the Circle so callers can restyle or remove it later.
	 */
	private Circle drawCircle(LatLng location, int radius, int fillColor, int strokeColor){
		CircleOptions circleOptions = new CircleOptions()
		.center(new LatLng(location.latitude, location.longitude))
		.radius(radius)
		.fillColor(fillColor)
		.strokeColor(strokeColor)
		.strokeWidth(5);
	    return googleMap.addCircle(circleOptions);
	}
	
	/**
	 * The shot line appears after 30 ms, then rings grow by speed metres, ring x starting at x*30
	 * ms. With radius 10 and speed 3, rings of 1, 4, 7 and 10 m start at 30, 120, 210 and 300 ms,
	 * and the phone vibrates for 100 ms.
	 */
	private void drawExplosion(LatLng location, int radius, int capacity, int speed, Player player){
		if(player != null){
			final Handler handler1 = new Handler();
			final Handler handler2 = new Handler();
			handler1.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	drawFireLine(new LatLng(player.lat,player.lon), location);
			    }
			}, 30);
			
			for(int x=1;x<=radius; x = x + speed){
				final int f_x = x;
				handler2.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	fadeOutRedCircle(location, f_x);
				    }
				}, f_x * 30);
			}
			
			vibrator.vibrate(radius * 10);
			
		}
	}
	
	/**
	 * Tap feedback of five rings with radii 0 to 4 m, started 30 ms apart, shown only once the
	 * user's player exists.
	 */
	private void drawClick(LatLng location){
		if(player != null){
			final Handler handler1 = new Handler();
			
			for(int x=0;x<=4; x++){
				final int f_x = x;
				handler1.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	fastFadeOutRedCircle(location, f_x);
				    }
				}, f_x * 30);
			}
		}
	}
	
	/**
	 * Public overload used for placing a building: plays the construction sound and sends the
	 * type, target and current camera centre.
	 */
	public void setObject(int type, LatLng location){
		if(playerInit()){
			playSound(this, sp, soundArray[97], 0);
			
			String responceString = "{'code': 'set_object', 'type': '"
					+ type
					+ "', 'lat':'"
					+ location.latitude
					+ "', 'lon': '"
					+ location.longitude +
					"', 'cam_lat':'"
					+ cam_lat
					+ "', 'cam_lon': '"
					+ cam_lon
					+ "'}";
			tcpClient.responseServer(responceString);
		}
	}
	
	/**
	 * True when a circle of radius around location overlaps a visible object's circle, meaning the
	 * centre distance is at most the sum of both radii, restricted to objType unless it is OTHER.
	 * For example, 50 m plus 100 m against 140 m overlaps.
	 */
	private boolean objectTouchRadius(LatLng location, int radius, ObjTypes objType){
		List<Object> o_list = getObjectsList();
		for(int x=0;x<o_list.size();x++){
			int obj_radius = o_list.get(x).radius;
				float distance =  distanceBetween(o_list.get(x).lat, o_list.get(x).lon, location.latitude, location.longitude );
				if(distance <= radius + obj_radius)
				{
					if(objType == ObjTypes.OTHER){
						return true;
					}else{
						if(o_list.get(x).btype == objType){
							return true;
						}
					}
				}
		}
		return false;
	}
	
	/**
	 * True when location lies inside a visible object's own radius; OTHER matches any type.
	 */
	private boolean objectInRadius(LatLng location, int radius, ObjTypes searchObjType){
		List<Object> o_list = getObjectsList();
		for(int x=0;x<o_list.size();x++){
				int obj_radius = o_list.get(x).radius;
				float distance =  distanceBetween(o_list.get(x).lat, o_list.get(x).lon, location.latitude, location.longitude );
				if(distance <= obj_radius ){
					if(searchObjType == ObjTypes.OTHER){
						return true;
						
					}else{
						if(o_list.get(x).btype == searchObjType){ 
							return true;	
						}
					}
				}
		}
		return false;
	}
	
	/**
	 * Like objectInRadius, but OTHER matches only objects whose intType is above 1, which skips
	 * OTHER (0) and PLAZMA (1) by ObjTypes ordinal.
	 */
	private boolean objectCrosRadius(LatLng location, ObjTypes searchObjType){
		List<Object> o_list = getObjectsList();
		for(int x=0;x<o_list.size();x++){
				int obj_radius = o_list.get(x).radius;
				long obj_type = o_list.get(x).intType;
				float distance =  distanceBetween(o_list.get(x).lat, o_list.get(x).lon, location.latitude, location.longitude );
				if(distance <= obj_radius ){
					if(searchObjType == ObjTypes.OTHER){
						if(obj_type > 1){
							return true;	
						}
					}else{
						if(o_list.get(x).btype == searchObjType){ 
							return true;	
						}
					}
				}
		}
		return false;
	}
	
	/**
	 * Highest build_index found among objects inside any PLAZMA whose radius contains location,
	 * including the PLAZMA itself; 0 when there is none.
	 */
	private int getBuildIndex(LatLng location){
		List<Object> o_list = getObjectsList();
		int index = 0;
		for (int x = 0; x < o_list.size(); x++) {
			int obj_radius = o_list.get(x).radius;
			int intType = o_list.get(x).intType;

			if (o_list.get(x).btype == ObjTypes.PLAZMA) {
				float distance = distanceBetween(o_list.get(x).lat,
						o_list.get(x).lon, location.latitude, location.longitude);
				if (distance <= obj_radius) {
					List<Object> plazma_list = getObjectsInRadius(new LatLng(
					o_list.get(x).lat, o_list.get(x).lon), obj_radius);
					for (int y = 0; y < plazma_list.size(); y++) {
						if (plazma_list.get(y).build_index > index) {
							index = plazma_list.get(y).build_index;
						}
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Building id 1 is allowed only where its circle touches no PLAZMA. Ids 2 to 10 need a spot
	 * inside a PLAZMA and outside every non-PLAZMA building's radius, with build_index at most one
	 * above the area's highest. With an area maximum of 2, index 3 passes and 4 fails. A null
	 * location or any other id gives false.
	 */
	public boolean CheckBulding(LatLng location, GameItemBtn building){
		boolean result = false;
		if(location != null){
			int btype = building.id;
			int radius = building.radius; //Building Radius
			int build_index = building.build_index;
			switch(btype){
						case 1: 
							result =  !objectTouchRadius(location, radius, ObjTypes.PLAZMA);
							break;
						case 2: case 3: case 4: case 5: case 6: case 7:
						case 8: case 9: case 10:
							result = objectInRadius(location, radius, ObjTypes.PLAZMA) && !objectCrosRadius(location, ObjTypes.OTHER) && build_index <= getBuildIndex(location) + 1;
							break;
					}	
		}
		return result;
	}
	
	@Override
	public void onMapLongClick(LatLng location) {
		long_click_lat = location.latitude;
		long_click_lon = location.longitude;
		xCoordTextView.setText("X " + long_click_lat);
		yCoordTextView.setText("Y " + long_click_lon);
		
		if(objectsLoaded){
			setGameMode(false);
			selectBuildingLocation(location);
			gameBar.showAvailBuildings(location);
		}
	}
	
	@Override
	public void onMapClick(LatLng location) {
		if(ownAfterFire){
			setGameMode(true);
			ownAfterFire = false;
		}
		
		if(userGuide == 1){
				showToast("Use Long Click on Map to Build...");
			userGuide = 2;
		}
		
		unselectBuildingLocation();
		if(gameBar.hasBuildings){
			setGameMode(false);
		}
		
		if(isWarMode()){
			Fire(location);	
		}else{
			drawClick(location);
			if(currentPlayer != null && currentPlayer.type == DynamicObjTypes.DRON){
				// current solution with delay
				if(moveLocation == null){
						// The first tap starts one movePlayer loop after 200 ms; taps during a
						// running move only replace the target, so loops never stack.
						moveLocation = location;
					final Handler h= new Handler();	
						h.postDelayed(new Runnable() {
							    @Override
							    public void run() {
							    	movePlayer();
							    }
						}, 200);
					}else{
						moveLocation = location;
					}
			
			}
		}		
	}
	
	private void selectBuildingLocation(LatLng location){
		unselectBuildingLocation();		 
		buildSelection = drawCircle(location, 4, 0x80ff0000, 0x80ff0000);
	}
	
	public void unselectBuildingLocation(){
		if(buildSelection != null){
			buildSelection.remove();
		}
	}
	/**
	 * Uniform value in [min, max), derived from Math.random.
	 */
	double randomWithRange(double min, double max)
	{
	    double range =  max - min;
	    return (range * Math.random()) + min;
	}
	
	/**
	 * Offsets latitude and longitude independently by up to ±range degrees.
	 */
	private double [] createRandLocation( double latitude, double longitude, double range ){
		double rand_lat = randomWithRange( (latitude - range), (latitude + range));
		double rand_lon = randomWithRange( (longitude - range), (longitude + range));
		return new double[] {rand_lat, rand_lon};
	}
	
	/**
	 * Linear falloff from the blast centre. Capacity 100, radius 50 and distance 20 give 30/50,
	 * that is 60 percent, so 60 damage; the percent is truncated to an int first.
	 */
	private int getDamageValue(int FireCapacity, int FireRadius, int distance){
		int damageDistance = FireRadius - distance;
		int DamagePercent = (int) (((double) damageDistance / FireRadius ) * 100);
		return FireCapacity * DamagePercent / 100;
	}
	  
	/**
	 * Fires only in war mode with a weapon selected. The hit point is scattered by 0.0001 degrees
	 * plus distance/5,000,000, so a 1000 m shot spreads up to ±0.0003. A shot needs min_distance <
	 * distance < max_distance and ammo above 0; otherwise only the out-of-range sound plays.
	 */
	private void Fire(LatLng location){
		xCoordTextView.setText("X "+location.latitude);
		yCoordTextView.setText("Y "+location.longitude);
		gameBar.resetToWeapons();
		if(playerInit() && gameBar.selectedWeapon > -1 && isWarMode()){
			GameItemBtn selectedWeaponBtn = gameBar.weapons.get(gameBar.selectedWeapon);
			float distance = distanceBetween(currentPlayer.lat, currentPlayer.lon, location.latitude, location.longitude);
			double distance_koef = (distance/5000000);
			double random_range = 0.0001;
			random_range = random_range + distance_koef;
			double[] randomLocation = createRandLocation(location.latitude, location.longitude, random_range);
			double r_latitude = randomLocation[0];
			double r_longitude = randomLocation[1];

			
			boolean allowFire = false;
			if(distance < selectedWeaponBtn.max_distance 
					&& distance > selectedWeaponBtn.min_distance
					&& selectedWeaponBtn.getItemsNum() > 0){
				allowFire = true;
			}
			if(allowFire){
				// Ammo is spent and shown locally before the server is told.
				selectedWeaponBtn.setItemsNum(selectedWeaponBtn.getItemsNum() - 1);
				selectedWeaponBtn.getItemsNumText().setText(String.valueOf(selectedWeaponBtn.getItemsNum()));
				selectedWeaponBtn.requestLayout();
				
				int radius = gameBar.weapons.get(gameBar.selectedWeapon).radius;
				int capacity = gameBar.weapons.get(gameBar.selectedWeapon).capacity;
				setEffects(ObjEffects.FIRE, new LatLng(r_latitude, r_longitude),selectedWeaponBtn.id, radius, capacity, currentPlayer.id);
				
				// Lists the ids of every visible player inside the weapon radius around the
				// scattered hit point for the server.
				String players_str = "'players': [";
				List<Player> l_players =  getPlayersInRadius(new LatLng(r_latitude, r_longitude), selectedWeaponBtn.radius);
				for(int x=0;x<l_players.size();x++){
					if(x > 0){
						players_str = players_str + ",";
					}					
					players_str = players_str + "{'id':'"+l_players.get(x).id+"'}";
				}
				players_str = players_str + "]";
				
				String objects_str = "'objects': [";
				List<Object> l_objects =  getObjectsInRadius(new LatLng(r_latitude, r_longitude), selectedWeaponBtn.radius);
				for(int x=0;x<l_objects.size();x++){
					if(x > 0){
						objects_str = objects_str + ",";
					}					
					objects_str = objects_str + "{'id':'"+l_objects.get(x).id+"'}";
					// Applies predicted damage to each hit object locally and plays the
					// destruction sound when its plazma falls to 0 or below.
					int fire_distance = (int)distanceBetween(r_latitude, r_longitude, l_objects.get(x).lat, l_objects.get(x).lon);
					if(fire_distance <= radius ){
						int damage = getDamageValue(capacity, radius, fire_distance);
						int plazma = l_objects.get(x).plazma;
						plazma = plazma - damage;
						l_objects.get(x).setPlazma(plazma);
						if(plazma <= 0){
							playSound(this, sp, soundArray[98], 0);
							}
					}
				}
				objects_str = objects_str + "]";
				// Sends the hit lists together with the weapon stats and the scattered
				// coordinates, not the tapped point.
				String responceString = "{'code': 'fire', "+ players_str + "," + objects_str + ", 'weapon_id':'" + selectedWeaponBtn.id +"', 'radius':'" + selectedWeaponBtn.radius + "', 'capacity':'" + selectedWeaponBtn.capacity + "', 'lat':'" + r_latitude + "', 'lon': '" + r_longitude + "'}";
				tcpClient.responseServer(responceString);
				
			}else{
				outOfFireSound();	
			}			
		}
	}
	
	/**
	 * Plays the sample stored in slot 99.
	 */
	public void outOfFireSound(){
		playSound(this, sp, soundArray[99], 0);	
	}
	
	/**
	 * Hides and removes only the first player with that id; my_players is not touched.
	 */
	private void hidePlayer(long id){
		for(int i=0;i<players.size();i++){
			Player temp_player = players.get(i);
			if(temp_player.id == id){
				temp_player.hide();
				players.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Moves the player locally, then sends its id, parent_id and new position.
	 */
	private void updateUserLocation(Player obj_player, double lat, double lon){
		if (playerInit()) {
			obj_player.setLocation(new LatLng(lat, lon));
			String responceString = "{'code': 'user_location', 'id':'" + obj_player.id
					+ "', 'parent_id':'"+ obj_player.parent_id +"', 'lat':'" + lat + "', 'lon': '" + lon + "'}";
			tcpClient.responseServer(responceString);
		}
	}
	
	/**
	 * Sends two messages for the same point: the camera position, then a request for players
	 * around it.
	 */
	private void serverCameraUpdateLocation(double lat, double lon){
		if (playerInit()) {
			String responceString = "{'code': 'cam_location', 'lat':'" + lat + "', 'lon': '" + lon + "'}";
			tcpClient.responseServer(responceString);
			String responceString2 = "{'code': 'players', 'lat':'" + lat + "', 'lon': '" + lon + "'}";
			tcpClient.responseServer(responceString2);
		}
	}
	
	/**
	 * First step of the load chain; the "weapons" reply triggers getBuildings, and the "buildings"
	 * reply requests objects and drones.
	 */
	private void getWeapons() {
		if (playerInit()) {
			tcpClient.responseServer("{'code': 'get_weapons'}");
		}
	}
	private void getBuildings() {
		if (playerInit()) {
			tcpClient.responseServer("{'code': 'get_buildings'}");
		}
	}
	private void getDrones() {
		if (playerInit()) {
			tcpClient.responseServer("{'code': 'get_drones'}");
		}
	}
	
	/**
	 * Each call moves the drone by distance/steps with steps = distance/300 in integer division.
	 * At 1000 m, steps is 3, so it moves 333 m and reschedules after 400 ms. At 667 m, steps is 2,
	 * again 333 m; at 334 m it lands exactly. Within 300 m it jumps to the target and clears
	 * moveLocation.
	 */
	private void movePlayer(){
		if(currentPlayer != null && currentPlayer.type == DynamicObjTypes.DRON){
			if(moveLocation != null){
				final Handler h= new Handler();	
				double from_lat = currentPlayer.lat;
				double from_lon = currentPlayer.lon;
				double to_lat = moveLocation.latitude;
				double to_lon = moveLocation.longitude;
				int distance = (int)distanceBetween(from_lat, from_lon, to_lat, to_lon);
				//Destination reached
				if(distance <= stepLength){
					updateUserLocation(currentPlayer, to_lat, to_lon);	
					moveLocation = null;
				}else{
					int steps = distance / stepLength;
					double direction_lat = to_lat - from_lat;
					double direction_lon = to_lon - from_lon;
					double step_lat = direction_lat/steps;
					double step_lon = direction_lon/steps;
					double new_lat = currentPlayer.lat + step_lat;
					double new_lon = currentPlayer.lon + step_lon;

					updateUserLocation(currentPlayer, new_lat, new_lon);	
					updateCameraLocation(currentPlayer.getLocationA());
						h.postDelayed(new Runnable() {
							    @Override
							    public void run() {
							    	movePlayer();
							    }
						}, moveInterval);	
				}
			}
		}
	}
	
	public boolean isWarMode(){
		return gameMode;
	}
	
	/**
	 * Does nothing before playerInit(). War mode selects a weapon when any exist. Run mode clears
	 * the bar's selection and zeroes currentPlayer's fire range.
	 */
	public void setGameMode(boolean gameMode){
		if(playerInit()){
			this.gameMode = gameMode;
			unselectBuildingLocation();
			TextView gameModeLabel = (TextView) findViewById(R.id.gameModeLabel);
			gameBar.resetToWeapons();
			if(gameMode){
				if(gameBar.weapons.size() > 0){
					gameBar.selectWeapon();
				}
				gameModeLabel.setText("WAR MODE");
				gameModeLabel.setTextColor(Color.RED);
			}else{
				gameModeLabel.setText("RUN MODE");
				gameModeLabel.setTextColor(Color.parseColor("#f8bf12"));
				gameBar.setAllUnclicked();
				currentPlayer.setFireRange(0, 0);
			}	
		}
	}
	
	/**
	 * Returns a new list of players that are neither hidden nor unlisted, so callers may not
	 * change the source through it.
	 */
	public List<Player> getPlayersList(){
		List<Player> l_players = new ArrayList<Player>();
		for(int i=0; i<players.size(); i++){
			if(players.get(i).hided == false && players.get(i).listed == true){
				l_players.add(players.get(i));
			}
		}
		return l_players;
	}
	
	public List<Player> getMyPlayersList(){
		List<Player> l_players = new ArrayList<Player>();
		for(int i=0; i<my_players.size(); i++){
			if(my_players.get(i).hided == false && my_players.get(i).listed == true){
				l_players.add(my_players.get(i));
			}
		}
		return l_players;
	}
	
	/**
	 * Returns a new list of non-hidden objects; every radius search and lookup by marker goes
	 * through it.
	 */
	private List<Object> getObjectsList(){
		List<Object> l_objects = new ArrayList<Object>();
		for(int i=0; i<objects.size(); i++){
			if(objects.get(i).hided == false){
				l_objects.add(objects.get(i));
			}
		}
		return l_objects;
	}
	
	/**
	 * Searches only visible listed players, so a hidden entry with the same id is not found.
	 */
	private Player getPlayer(long id){
		List<Player> l_players = getPlayersList();
		
		for(int i=0; i<l_players.size(); i++){
			if(l_players.get(i).id == id){
				return l_players.get(i);
			}
		}
		return null;
	}
	
	private Player getPlayerByMarker(Marker marker){
		List<Player> l_players = getPlayersList();
		
		for(int i=0; i<l_players.size(); i++){
			if(l_players.get(i).marker.equals(marker)){
				return l_players.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Unlike getPlayer, this searches every object, hidden ones included.
	 */
	private Object getObject(long id){
		for(int i=0; i<objects.size(); i++){
			if(objects.get(i).id == id){
				return objects.get(i);
			}
		}
		return null;
	}
	
	private Object getObjectByMarker(Marker marker){
		List<Object> l_objects = getObjectsList();
		for(int i=0; i<l_objects.size(); i++){
			if(l_objects.get(i).marker.equals(marker)){
				return l_objects.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Includes players exactly at the radius, measured in metres from location.
	 */
	public List<Player> getPlayersInRadius(LatLng location,int radius ){
		List<Player> l_players = new ArrayList<Player>();
		List<Player> p_list = getPlayersList();
		for(int x=0;x<p_list.size();x++){
			float distance =  distanceBetween(p_list.get(x).lat, p_list.get(x).lon, location.latitude, location.longitude );
			if(distance <= radius){
				l_players.add(p_list.get(x));
			}
		}
		return l_players;
	}
	
	/**
	 * Includes objects exactly at the radius, measured in metres from location.
	 */
	public List<Object> getObjectsInRadius(LatLng location, int radius){
		List<Object> l_objects = new ArrayList<Object>();
		List<Object> o_list = getObjectsList();
		for(int x=0;x<o_list.size();x++){
			float distance =  distanceBetween(o_list.get(x).lat, o_list.get(x).lon, location.latitude, location.longitude );
			if(distance <= radius){
				l_objects.add(o_list.get(x));
			}
		}
		return l_objects;
	}
	
	public Animation animation;
	public Animation animation2;
	public ImageView loadingImageBack;
	public ImageView loadingImageGreen;
	public ImageView loadingImageRed;
	@Override
	public void messageReceived(String message) {
		try {
			UIBusy = true;
			JSONObject jObj = new JSONObject(message);
			String code = jObj.getString("code");
			switch (code) {
			case "auth":
				long s_user_id = jObj.getLong("user_id");
				double user_lat = jObj.getDouble("lat");
				double user_lon = jObj.getDouble("lon");
				// Latitude 0 from the server is treated as a new user, who gets the building hint.
				if(user_lat == 0){
					//Tut for new users
					showToast("Use Long Click on Map to Build...");
					userGuide = 1;
				}
				Location location = getCurrentLocation();
				// The device location replaces the server's; without one, auth stops here and no
				// player is created.
				if(location != null){
				   	user_lat = location.getLatitude();
				   	user_lon = location.getLongitude();
				}else{
					showToast("Could not get current location!");
					break;
				}
			    user_id = s_user_id;
				if(user_id > 0){
					user_name = jObj.getString("user_name");
					// Removes any earlier entry with this id before adding the new own player to
					// both lists and making it current. The weapons request waits 2 s.
					hidePlayer(user_id);
					player = new Player(this, user_id, 0, user_name, new LatLng(user_lat, user_lon), googleMap, true, jObj.getInt("plasma"), jObj.getInt("capacity"), jObj.getInt("level"), DynamicObjTypes.PLAYER);
					players.add(player);
					my_players.add(player);
					currentPlayer = player;
					updateUserLocation(player, user_lat, user_lon);
					updateCameraLocation(player.getLocationA());
					
					//Delay request weapons
					final Handler h= new Handler();	
						h.postDelayed(new Runnable() {
							    @Override
							    public void run() {
							    	getWeapons();
							    }
						}, 2000);
						
				}else{
					// A non-positive id means the server did not find the account; the request is
					// re-sent up to five times.
					if(authRetries < 5){
						tcpClient.responseServer("{'code': 'auth', 'account':'" + userAccountName
							+ "'}");
					authRetries++;
					}else{
						showToast("User not founded! Please contact with game support service...");
					}
				}
				
				break;
			case "ping":
				// Echoes the ping only once the player is ready.
				if(playerInit()){
					tcpClient.responseServer("{'code': 'ping'}");
				}
				break;				
			case "protocol_exception":
				showToast("Server Protocol Exception!");
				break;
			case "unknown":
				showToast("Unknown code on Server! ");
				break;
			case "hide_player":
				Long id = jObj.getLong("id");
				// Never hides the user's own player.
				if(user_id != id){
					hidePlayer(id);
				}
				break;
			case "dynamic_object":
				int dyn_obj_type = jObj.getInt("type");
				String username = jObj.getString("user_name");
				// type must be 0 to 2, the ordinal range of DynamicObjTypes.
				setDynamicObject(jObj.getLong("id"), jObj.getLong("parent_id"), username, DynamicObjTypes.values()[dyn_obj_type], new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon")), jObj.getInt("plasma"), jObj.getInt("capacity"), jObj.getInt("level"));
				break;	
			case "object":
				// Unlike setObjects, every field here is required, and a missing one ends in the
				// JSONException toast.
				Long o_id = jObj.getLong("id");
				Long creator_id = jObj.getLong("creator_id");
				Long owner_id = jObj.getLong("owner_id");
				String o_username = jObj.getString("user_name");
				int o_obj_type = jObj.getInt("type");
				int radius = jObj.getInt("radius");
				String title = jObj.getString("title");
				int plazma = jObj.getInt("plazma");
				int max_capacity = jObj.getInt("max_capacity");
				int build_index = jObj.getInt("build_index");
				setObject(o_id, creator_id, owner_id, o_username, ObjTypes.values()[o_obj_type], o_obj_type, title, build_index, plazma, max_capacity, radius, new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon")));
				break;	
			case "object_list":
				JSONArray object_list = jObj.getJSONArray("objects");
				setObjects(object_list);
				break;
			case "object_plazma":
				Long o_id1 = jObj.getLong("id");
				int plazma1 = jObj.getInt("plazma");
				Object object = getObject(o_id1);
				// Updates only objects already known and visible.
				if(object != null && object.hided == false){
					object.setPlazma(plazma1);
				}
				break;
			case "no_space":
					showToast("No space!");
				break;
			case "effect":
				Long userId = jObj.getLong("user_id");
				int weaponId = jObj.optInt("weapon_id");
				int radius1 = jObj.optInt("radius");
				int capacity = jObj.optInt("capacity");
				// Own shots are skipped because Fire already drew them; player must be non-null by
				// now.
				if(userId != player.id){ // Show fire only from other players
					int effect_type = jObj.getInt("type");
					setEffects(ObjEffects.values()[effect_type], new LatLng(jObj.getDouble("lat"), jObj.getDouble("lon")), weaponId, radius1, capacity, userId);
				}
				break;
			case "weapons":
				JSONArray weaponsArray = jObj.getJSONArray("weapons");
				gameBar.setUpWeapons(weaponsArray);
				LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.gameButtonPanel);
				TextView loadingLabel1 = (TextView) findViewById(R.id.loadingLabelText1);
				TextView loadingLabel2 = (TextView) findViewById(R.id.loadingLabelText2);
				
				// Stops the blinking and shows the button panel before asking for buildings.
				animation.cancel();
				loadingLabel1.setAnimation(null);
				loadingLabel2.setAnimation(null);
				loadingLabel1.setVisibility(View.GONE);
				loadingLabel2.setVisibility(View.GONE);
				buttonPanel.setVisibility(View.VISIBLE);
				getBuildings();
				break;
			case "buildings":
				JSONArray buildings = jObj.getJSONArray("buildings");
				gameBar.setUpBuildings(buildings);
				// Enables long-click building, then reports the position and requests objects
				// around the player and the drones.
				objectsLoaded = true;
				if (playerInit()) {
					serverCameraUpdateLocation(player.lat, player.lon);
					tcpClient.responseServer("{'code': 'get_objects', 'lat':'" + player.lat
							+ "', 'lon': '" + player.lon + "'}");

				}
				getDrones();
				break;
				default:
					showToast("Unknown code on Client!");
			}
		} catch (JSONException j) {
			showToast("Protocol Exception! " + j.getMessage() + " msg: " + message);
			j.printStackTrace();
		}finally {
			UIBusy = false;
		}
	}
	
	public void showToast(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
    /**
     * Ordinals match the server's numeric type codes, which values()[n] converts.
     */
    public enum DynamicObjTypes {
        OTHER, PLAYER, DRON
    }
	
    public enum ObjEffects {
        OTHER, FIRE
    }
    
    /**
     * Ordinals are also stored as intType, which objectCrosRadius compares against 1.
     */
    public enum ObjTypes {
        OTHER, PLAZMA, STATION, MINER, STORAGE, WEAPONS, TURRET, ENGINERY, HIGHTECH, REACTOR, SHIELD
    }
    /**
     * Each call plays on a new thread. Loop 0 plays once at full volume on both channels;
     * otherwise the sound repeats loop more times with the right channel at 0.2.
     */
    public static void playSound(Context context, SoundPool sound, int soundID, int loop) {
    	final Thread t = new Thread(new Runnable() {
            public void run() {
            	if(loop == 0){
                    sound.play(soundID, 1.0f, 1.0f, 0, loop, 1.0f);
            	}else{
                    sound.play(soundID, 1.0f, 0.2f, 0, loop, 1.0f);
            	}
 
            }
          });
          t.start();
    }
    
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	}
	
	@Override
	public void onInfoWindowClick(
			Marker marker) {

		if(isWarMode()){
			Fire(marker.getPosition());	
		}
	}
}
