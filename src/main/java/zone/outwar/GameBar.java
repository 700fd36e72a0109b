/*
 * Builds the game's control bar: a label that cycles through the player's units, a mode toggle,
 * and a panel that shows either weapon buttons or building buttons. GameBar builds both button
 * lists from JSON arrays, and the hasWeapons and hasBuildings flags record which list is in the
 * panel. resetToWeapons and showAvailBuildings swap the panel contents. Each GameItemBtn calls
 * back into setAllUnclicked and setSelectedBtnIndex, which keeps selectedWeapon in step with taps.
 * Both the listeners here and those in GameItemBtn reach the game through the MainActivity set by
 * setParent, so that call must come before any click.
 */
package zone.outwar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameBar extends LinearLayout {

    public GameBar(Context context) {
        super(context);
        // The context is stored before init() because init inflates the layout with it. All three
        // constructors keep this order.
        this.context = context;
        init();
    }

    public GameBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GameBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * GameItemBtn listeners also reach the game through this field as parent.parent. Nothing here
     * checks it for null, so it must be set before the first click.
     */
    public MainActivity parent;

    /**
     * Index into weapons of the last clicked weapon. It is -1 until a weapon is clicked, and again
     * when setUpWeapons loads a list too short for it; selectWeapon treats that as 0.
     */
    public int selectedWeapon = -1;


    Context context;

    public void setParent(MainActivity parent) {
        this.parent = parent;
    }

    public List<GameItemBtn> weapons;
    public List<GameItemBtn> buildings;
    public GameItemBtn itemButton1;
    public GameItemBtn itemButton2;
    public GameItemBtn itemButton3;

    public FrameLayout labelBorder;
    public TextView labelText;
    public TextView gameModeLabel;
    public ImageView gameModeBtn;


    private boolean isVisible = true;

    /**
     * Only resetToWeapons and showAvailBuildings set these two flags, and they always set them
     * opposite to each other. Both are false until one of those methods runs. Clicks on a
     * GameItemBtn branch on these flags.
     */
    public boolean hasWeapons = false;
    public boolean hasBuildings = false;

    private void init() {

		inflate(context, R.layout.game_bar, this);
        weapons = new ArrayList<GameItemBtn>();
        buildings = new ArrayList<GameItemBtn>();

        labelBorder= (FrameLayout) findViewById(R.id.game_bar_label_border);
        labelText = (TextView) findViewById(R.id.game_bar_label_text);

        // The label color is a color resource id, which setLabel resolves itself.
        setLabel("NEXT UNIT", R.color.light_green);

        labelBorder.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {
                // The fire range of the unit that is losing focus is cleared before the focus
                // moves on.
                if (parent.currentPlayer != null) parent.currentPlayer.setFireRange(0, 0);

                if (parent.playerInit()) {

                    // next starts at 0, so the first unit is picked when currentPlayer is null or
                    // is not found in the list.
                    int next=0;

                    List<Player> p_list = parent.getMyPlayersList();

                    // Pick the unit after the current one, wrapping around to the first
                    for (int x=0; x<p_list.size(); x++) {
                        if (p_list.get(x) == parent.currentPlayer) {

                            // With three units and the current one at index 2, next becomes 3.
                            // That equals the size, so next resets to 0.
                            next = x+1;
                            if (next == p_list.size()) next=0;


                            // Units are compared by reference, and the loop stops at the first
                            // match.
                            break;
                        }
                    }

                    parent.currentPlayer = p_list.get(next);

                    // In war mode, the selected weapon is clicked again so that the newly focused
                    // unit gets that weapon's fire range.
                    if (parent.isWarMode()) selectWeapon();

                    parent.holdLocation = true;

                    parent.updateCameraLocation(parent.currentPlayer.getLocationA());
                }
            }

        });

        gameModeLabel = (TextView) findViewById(R.id.gameModeLabel);
        gameModeBtn= (ImageView) findViewById(R.id.gameModeBtn);

        gameModeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap flips the mode by passing the negation of the current war-mode state to
                // setGameMode.
                parent.setGameMode(!parent.isWarMode());
            }
        });


    }


    /**
     * Only the list currently shown in the panel is cleared. When neither flag is set, nothing
     * changes. requestLayout follows the border color change on each button.
     */
    public void setAllUnclicked() {
        if (hasWeapons) {
            for ( int i = 0; i < weapons.size(); i++ ) {
                GameItemBtn btn = weapons.get(i);
                btn.setClicked(false);
                btn.requestLayout();
            }
        }
        else if (hasBuildings){
            for ( int i = 0; i < buildings.size(); i++ ) {
                GameItemBtn btn = buildings.get(i);
                btn.setClicked(false);
                btn.requestLayout();
            }
        }
    }

    /**
     * Records the index of the first weapon marked as clicked. If no weapon is marked,
     * selectedWeapon keeps its previous value. GameItemBtn calls this right after
     * setClicked(true), so the scan finds the button that was just tapped.
     */
    public void setSelectedBtnIndex() {

        for ( int i = 0; i < weapons.size(); i++ ) {
            GameItemBtn btn = weapons.get(i);
            if (btn.isClicked()) {
                selectedWeapon = i;
                break;
            }
        }
    }


    /**
     * Rebuilds the building buttons from JSON without touching the panel; they appear only through
     * showAvailBuildings. Each call discards the previous buttons and creates new ones.
     */
    public void setUpBuildings(JSONArray itemsArray) {

        buildings.clear();

        for (int i = 0; i < itemsArray.length(); i++) {
            JSONObject itemJSON = itemsArray.optJSONObject(i);

            GameItemBtn newButton = new GameItemBtn(context, GameItemBtn.BtnTypes.BUILINGS);

            newButton.setClickable(true);
            newButton.setFocusable(false);
            newButton.setFocusableInTouchMode(false);
            newButton.setPadding(0, 0, 0, 1);
            newButton.setParent(this);

            int id = itemJSON.optInt("id");
            String title = itemJSON.optString("title");
            int radius = itemJSON.optInt("radius");
            int capacity = itemJSON.optInt("capacity");
            // org.json optInt returns 0 for a missing or non-numeric key, so absent fields become
            // 0.
            int build_index = itemJSON.optInt("build_index");

            newButton.id = id;
            newButton.title = title;
            newButton.radius = radius;
            newButton.capacity = capacity;
            newButton.build_index = build_index;

            int itemImageId = 0;

            // Ids from 1 to 10 map to the drawables b0 to b9. Any other id leaves itemImageId at
            // 0, and setItemImage catches the exception that loading it raises.
            switch (id) {
                case 1:
                    itemImageId = R.drawable.b0;
                    break;
                case 2:
                    itemImageId = R.drawable.b1;
                    break;
                case 3:
                    itemImageId = R.drawable.b2;
                    break;
                case 4:
                    itemImageId = R.drawable.b3;
                    break;
                case 5:
                    itemImageId = R.drawable.b4;
                    break;
                case 6:
                    itemImageId = R.drawable.b5;
                    break;
                case 7:
                    itemImageId = R.drawable.b6;
                    break;
                case 8:
                    itemImageId = R.drawable.b7;
                    break;
                case 9:
                    itemImageId = R.drawable.b8;
                    break;
                case 10:
                    itemImageId = R.drawable.b9;
                    break;
            }

            newButton.setItemImage(itemImageId);
            // The button's click places a building only when building_type is greater than 0. An
            // entry without an id (0) therefore places nothing.
            newButton.building_type = id;
            buildings.add(newButton);
        }
    }

    /**
     * Rebuilds the weapon buttons from JSON and immediately switches the panel to show them,
     * through resetToWeapons.
     */
    public void setUpWeapons(JSONArray itemsArray) {

        weapons.clear();
        // An index that is still in range is kept, even though the weapon at that position may now
        // differ. For example, a selection of 3 with a new list of length 3 becomes -1, and
        // selectWeapon later treats that as 0.
        if (selectedWeapon >= itemsArray.length()) selectedWeapon = -1;

        for (int i = 0; i < itemsArray.length(); i++) {
            JSONObject itemJSON = itemsArray.optJSONObject(i);

            GameItemBtn newButton = new GameItemBtn(context, GameItemBtn.BtnTypes.WEAPONS);

            newButton.setClickable(true);
            newButton.setFocusable(false);
            newButton.setFocusableInTouchMode(false);
            newButton.setPadding(0, 0, 0, 1);
            newButton.setParent(this);

            int itemType = itemJSON.optInt("weapon_id");
            int radius = itemJSON.optInt("radius");
            int capacity = itemJSON.optInt("capacity");

            int min_distance = itemJSON.optInt("min_distance");
            int max_distance = itemJSON.optInt("max_distance");

            newButton.radius = radius;
            newButton.capacity = capacity;

            newButton.min_distance =  min_distance;
            newButton.max_distance =  max_distance;

            newButton.id = itemType;

            int itemImageId = 0;

            // Only weapon ids from 1 to 5 have images. Other ids fall through to 0, as with
            // buildings.
            switch (itemType) {
                case 1:
                    itemImageId = R.drawable.w1;
                    break;
                case 2:
                    itemImageId = R.drawable.w2;
                    break;
                case 3:
                    itemImageId = R.drawable.w3;
                    break;
                case 4:
                    itemImageId = R.drawable.w4;
                    break;
                case 5:
                    itemImageId = R.drawable.w5;
                    break;
            }

            newButton.setItemImage(itemImageId);

            // The key name "bulets" is read as it is. A missing key gives 0, which is then shown
            // as the count.
            int bullets = itemJSON.optInt("bulets");

            // building_type 0 ensures that a weapon button never takes the building placement
            // path.
            newButton.building_type = 0;
            newButton.setItemsNum(bullets);
            weapons.add(newButton);
        }

        resetToWeapons();
    }


    /**
     * performClick runs the GameItemBtn listener as if the user had tapped it. The weapon is only
     * selected while hasWeapons is true. When buildings are shown, the weapon's building_type of 0
     * means the click only clears the fire range. The weapons list must not be empty.
     */
    public void selectWeapon() {
        if (selectedWeapon < 0) selectedWeapon = 0;
        weapons.get(selectedWeapon).performClick();
    }

    /**
     * Puts the same button instances back into the panel. They must be removed first because a
     * view can have only one parent. Every button can share one LayoutParams object because all of
     * them use WRAP_CONTENT.
     */
    public void resetToWeapons() {
        hasBuildings = false;
        hasWeapons = true;
        LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.gameButtonPanel);
        buttonPanel.removeAllViews();
        LinearLayout.LayoutParams newLayParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < weapons.size(); i++) {
            weapons.get(i).getItemNumFrame().setVisibility(View.VISIBLE);
            buttonPanel.addView(weapons.get(i), newLayParams);
        }
    }

    /**
     * Switches to building mode even when no building fits. Only buttons that parent.CheckBulding
     * accepts for the given location are added.
     */
    public void showAvailBuildings(LatLng location) {
        hasBuildings = true;
        hasWeapons = false;
        LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.gameButtonPanel);
        buttonPanel.removeAllViews();
        LinearLayout.LayoutParams newLayParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        boolean noBuildings = true;
        for (int i = 0; i < buildings.size(); i++) {
            if(parent.CheckBulding(location, buildings.get(i)) ){
                buttonPanel.addView(buildings.get(i), newLayParams);
                noBuildings = false;
            }
        }
        if(noBuildings) parent.showToast("Not enough space for any construction!");
    }

    /**
     * color is a resource id resolved through getResources, not an ARGB value. The views are
     * looked up again on each call.
     */
    public void setLabel(String text, int color) {
        FrameLayout labelBorder = (FrameLayout) findViewById(R.id.game_bar_label_border);
        TextView labelText = (TextView) findViewById(R.id.game_bar_label_text);
        labelText.setTextColor(getResources().getColor(color));
        labelText.setText(text);
    }


}
