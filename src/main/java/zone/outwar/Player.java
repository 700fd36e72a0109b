/*
 * Shows one moving unit, a player or a drone, as a map marker with two circles around it for its
 * smaller and larger fire range. The constructor adds the marker, picks its icon from type, zoom
 * and whether it is the local player, sets the title, draws zero-radius range circles and then
 * places everything at the start location. Afterward, setLocation moves the marker and both
 * circles together. setFireRange redraws the circles at the stored location, and hide takes all
 * three off the map.
 */
package zone.outwar;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Player {
public long id;
public long parent_id;
public String user_name;
public double lat = 0;
public double lon = 0;
/**
 * For PLAYER units, true selects the player1 icons and false the player2 icons.
 */
public boolean me;
public boolean hided = false;
public boolean listed = true;
public Marker marker;
/**
 * Centre that setFireRange draws the circles around; setLocation keeps it current.
 */
public LatLng location;
public Circle min_circle;
public Circle max_circle;
public MainActivity parent;
public MainActivity.DynamicObjTypes type;
public int plasma = 0;
public int capacity = 0;
public int level = 0;
private GoogleMap googleMap;
/**
 * Set to parent.Base_zoom and read back only in the constructor; setIconZoom does not update it.
 */
private double currentZoom = 17.3;

public Player(){
	
}

/**
 * setFireRange must run before setLocation, because setLocation recentres min_circle and
 * max_circle, which stay null until setFireRange draws them.
 */
public Player(MainActivity parent, long id,long parent_id,String title, LatLng location,GoogleMap googleMap, boolean me,int plasma, int capacity, int level, MainActivity.DynamicObjTypes otype) {
	this.parent = parent;
	this.currentZoom = parent.Base_zoom;
	this.id = id;
    this.parent_id = parent_id;
    this.user_name = title;
    this.googleMap = googleMap;
    this.location = location;
    this.plasma = plasma;
    this.capacity = capacity;
    this.level = level;
    this.type = otype;
    MarkerOptions markerOptions = new MarkerOptions().position(location).alpha(0.9f);
    this.me = me;
    this.marker = this.googleMap.addMarker(markerOptions); 
    this.setIconZoom(this.currentZoom);
    this.setTitle(this.user_name);
    this.setFireRange(0,0);
    this.setLocation(location);
}

public void setIconZoom(double zoom){

	// Same threshold as for map objects: at or above parent.Base_delimiter_zoom the ...x2 bitmaps,
	// below it the ...x1 ones. The zoom itself is not stored.
	if ( zoom >= parent.Base_delimiter_zoom){
		switch (this.type ) {
			case PLAYER: if (this.me) this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.player1x2)); else this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.player2x2)); break;
			case DRON: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dron1x2));break;		
		}		
	} else {
		switch (this.type ) {
			case PLAYER: if (this.me) this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.player1x1)); else this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.player2x1)); break;
			case DRON: this.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.dron1x1));break;		
		}					
		
		
	}
}

/**
 * The old circles are removed first so that only one pair stays on the map. Both are drawn with a
 * fully transparent fill, so setFireRange(0, 0) leaves them invisible but still present for
 * setLocation and hide.
 */
public void setFireRange(int r1, int r2){
	if (this.min_circle != null) this.min_circle.remove();
	if (this.max_circle != null) this.max_circle.remove();
	this.max_circle = drawCircle( this.location, r2, 0x00000000, 0x7000DA00,10 );
    this.min_circle = drawCircle( this.location, r1, 0x00000000, 0x50FF0000,7 );
}

public void setTitle(String title){
// Shows the name with the id, so "scout" with id 7 reads "scout: 7".
this.marker.setTitle(title+": "+String.valueOf(this.id));
}


public String toString() {    
    return this.id+". " + this.lat +" " + this.lon;
}

private Circle drawCircle(LatLng location,int radius,int fillColor, int strokeColor,int strokeWeight) {
    	CircleOptions circleOptions = new CircleOptions()
			.center( location )   //set center
			.radius( radius ) //set radius in meters
			.fillColor(fillColor)
			.strokeColor(strokeColor)
			.strokeWidth(strokeWeight);
    	return this.googleMap.addCircle(circleOptions);
}
/**
 * Expects both circles to exist, which the full constructor ensures.
 */
public void hide(){
	this.min_circle.remove();
	this.max_circle.remove();
	this.marker.remove();
	this.hided = true;
}

public void setLocation(Location location){
	// A null fix is ignored and the unit stays where it was.
	if (location!=null) this.setLocation(new LatLng(location.getLatitude(),location.getLongitude())); 
}

public void setLocation(LatLng location){
	if ( (this.lat != location.latitude) || (this.lon != location.longitude)){
		this.location = location;
		this.lat = location.latitude;
		this.lon = location.longitude;
		this.marker.setPosition(location);
		this.min_circle.setCenter( location );
		this.max_circle.setCenter( location );
	}
}

/**
 * Builds a new android Location from the cached coordinates under the provider name
 * "PlayerLocation", so callers can use Location methods such as distanceTo.
 */
public Location getLocationA(){
	Location locationA = new Location("PlayerLocation");
	locationA.setLatitude(this.lat);
	locationA.setLongitude(this.lon);
	return locationA; 
}


}
