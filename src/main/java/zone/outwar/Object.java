/*
 * Wraps one game map object as a Google Maps marker plus a tinted circle of the given radius. The
 * constructor adds both to the map and the other methods keep them in step. setIconZoom and
 * setPlazma pick the marker bitmap from btype, the current zoom and whether the object is
 * destroyed. setTitle builds the info-window text from the name or title plus plazma. A negative
 * plazma marks the object destroyed, shows a wrecked icon and, seven seconds later, removes marker
 * and circle through hide.
 */
package zone.outwar;

import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Object {
public MainActivity parent;
public long id;
public String user_name;
public long creator_id; //the id of player who created  
public long owner_id; //the id of last player who owns this object by cathing or building it 
public double lat;
public double lon;
public int plazma;
public int radius;
public String title;
public MainActivity.ObjTypes btype;
public int build_index;
public int max_capacity;
/**
 * Set true by hide once marker and circle are off the map; nothing shown here clears it.
 */
public boolean hided = false;
/**
 * Set only by a negative setPlazma and never reset here, so after that setIconZoom leaves the
 * wrecked icon in place.
 */
private boolean destroyed = false;
public boolean animationRunning = true;
public int intType;
private GoogleMap googleMap;
public Marker marker;
public Circle circle;
/**
 * Last zoom given to setIconZoom; setPlazma reads it to choose between the ...x2 and ...x1 wrecked
 * icons. The constructor replaces 17.3 with parent.Base_zoom.
 */
private double currentZoom = 17.3 ;

public Object(){}

/**
 * Needs a non-null parent and googleMap, since both are read before any check. Marker and circle
 * must exist before setIconZoom, setPlazma and setLocation touch them. setPlazma runs after
 * setIconZoom so that a negative starting plazma replaces the normal icon with the wrecked one.
 */
public Object(MainActivity parent,long id, long creator_id,long owner_id, String username, MainActivity.ObjTypes bType, int intType,String title, int build_index, int plazma,int max_capacity,int radius, LatLng location, GoogleMap googleMap) {
	this.currentZoom = parent.Base_zoom;
	this.id=id;
    this.user_name=username;
    this.creator_id=creator_id;
    this.owner_id=owner_id;
    this.googleMap = googleMap;
    this.plazma = plazma;
    this.max_capacity = max_capacity;
    this.btype = bType;
    this.build_index = build_index;
    this.title = title;
    this.parent = parent;
    this.radius = radius;
    this.intType = intType;
    MarkerOptions markerOptions = new MarkerOptions().position(location).alpha(0.8f);    
    this.circle = drawCircle(location,radius,0x070000FF,0x200000FF);
    this.marker = this.googleMap.addMarker(markerOptions);
    this.setIconZoom(this.currentZoom);
    this.setPlazma(this.plazma); 
    this.setTitle(this.title);
    // lat and lon still hold 0 here, so this call records the location in them unless it is
    // exactly 0,0.
    this.setLocation(location);
}

/**
 * For PLAZMA objects the argument is not used and user_name is shown instead; other types use the
 * given title. Plazma is appended, so the name "scout" with plazma 40 reads "scout: 40".
 */
public void setTitle(String title) {
	switch (this.btype ) {
	case PLAZMA: 
		this.marker.setTitle(user_name+": "+String.valueOf(plazma));
	break;
	default: this.marker.setTitle(title+": "+String.valueOf(plazma));
	}
}


public void setIconZoom(double zoom){
	this.currentZoom = zoom;		
	if (destroyed) return; // setPlazma showed the destroyed icon; the object is hidden soon
	// At or above parent.Base_delimiter_zoom the ...x2 bitmaps are used, below it the ...x1
	// bitmaps; OTHER gets the default red marker at any zoom.
	if ( zoom >= parent.Base_delimiter_zoom){
		switch (this.btype ) {
			case PLAZMA: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b0x2));break;
			case STATION: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b1x2));break;
			case MINER: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b2x2));break;
			case STORAGE: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b3x2));break;
			case WEAPONS: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b4x2));break;
			case TURRET: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b5x2));break;				
			case ENGINERY: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b6x2));break;	
			case HIGHTECH: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b7x2));break;
			case REACTOR: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b8x2));break;	
			case SHIELD: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b9x2));break;	
			case OTHER: this.marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));break;	
			}		
		} else {
			switch (this.btype ) {
			case PLAZMA: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b0x1));break;
			case STATION: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b1x1));break;
			case MINER: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b2x1));break;
			case STORAGE: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b3x1));break;
			case WEAPONS: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b4x1));break;
			case TURRET: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b5x1));break;				
			case ENGINERY: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b6x1));break;	
			case HIGHTECH: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b7x1));break;
			case REACTOR: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b8x1));break;	
			case SHIELD: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b9x1));break;	
			case OTHER: this.marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));break;	
			}						
		}
}

/**
 * Stores the value clamped at 0 but tests the raw argument. So setPlazma(-5) stores 0, marks the
 * object destroyed, swaps in the db... bitmap for the current zoom and sets the title to end in ":
 * 0".
 */
public void setPlazma(int plazma){ 
	this.plazma = plazma;
	if (this.plazma < 0) this.plazma = 0;
	if (plazma<0) {
		destroyed = true;
		if ( this.currentZoom >= parent.Base_delimiter_zoom){
			switch (this.btype ) {
			case PLAZMA: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db0x2));break;
			case STATION: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db1x2));break;
			case MINER: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db2x2));break;
			case STORAGE: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db3x2));break;
			case WEAPONS: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db4x2));break;
			case TURRET: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db5x2));break;				
			case ENGINERY: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db6x2));break;	
			case HIGHTECH: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db7x2));break;
			case REACTOR: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db8x2));break;	
			case SHIELD: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db9x2));break;	
			case OTHER: this.marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));break;	
			}
		} else {
			switch (this.btype ) {
			case PLAZMA: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db0x1));break;
			case STATION: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db1x1));break;
			case MINER: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db2x1));break;
			case STORAGE: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db3x1));break;
			case WEAPONS: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db4x1));break;
			case TURRET: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db5x1));break;				
			case ENGINERY: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db6x1));break;	
			case HIGHTECH: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db7x1));break;
			case REACTOR: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db8x1));break;	
			case SHIELD: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.db9x1));break;	
			case OTHER: this.marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));break;	
			}
		}
		// The Handler is created inside runOnUiThread so that it attaches to the main thread's
		// Looper whichever thread calls setPlazma; hide then runs on that thread 7000 ms later.
		final Object object = this;
		parent.runOnUiThread(new Runnable() {
			 public void run() {
		        Handler handler = new Handler();
		        handler.postDelayed(new Runnable() {
		              public void run() {
		                    object.hide();
		              }
		        }, 7000);
			}
		});		
	}
	// Runs on every call so that the title follows the new plazma value.
	this.setTitle(this.title);
}
public String toString() {    
    // An object with id 42 at 55.75, 37.61 gives "42. 55.75 37.61".
    return this.id+". " + this.lat +" " + this.lon;
}
private Circle drawCircle(LatLng location,int radius,int fillColor, int strokeColor) {
    	CircleOptions circleOptions = new CircleOptions()
			.center( location )   //set center
			.radius( radius ) //set radius in meters
			.fillColor(fillColor)
			.strokeColor(strokeColor)
			.strokeWidth( 5 );
    	// The circle goes onto the map at once; only hide removes it again.
    	return this.googleMap.addCircle(circleOptions);
}

/**
 * Takes marker and circle off the map and flags hided; the shown code has no way to add them back.
 */
public void hide(){
	this.hided = true;
	this.circle.remove();
	this.marker.remove();
}

public void setLocation(LatLng location){
	// Compares exactly with the cached coordinates and skips the map calls when nothing moved.
	// Marker and circle move together, so the circle stays centred on the marker.
	if ( (this.lat != location.latitude) || (this.lon != location.longitude)){
		this.lat = location.latitude;
		this.lon = location.longitude;
		this.marker.setPosition(location);
		this.circle.setCenter( location );
	}
}

public void onVisibilityChanged(boolean revert){

}
}
