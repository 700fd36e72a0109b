/*
 * Defines one button in the GameBar panel. It inflates a weapon or building layout chosen by
 * BtnTypes and holds item data that GameBar copies in from JSON. A click goes through the GameBar
 * parent and its MainActivity. A weapon click highlights the button, records its index, sets the
 * current unit's fire range and enters war mode. A building click places the building at the last
 * long-click location and leaves war mode. setParent must be called before any click.
 */
package zone.outwar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

public class GameItemBtn extends RelativeLayout {

    public GameItemBtn(Context context, AttributeSet attrs, int defStyleAttr, BtnTypes btnType) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(btnType);
    }

    public GameItemBtn(Context context, AttributeSet attrs, BtnTypes btnType) {
        super(context, attrs);
        this.context = context;
        init(btnType);
    }

    public GameItemBtn(Context context, BtnTypes btnType) {
        super(context);
        this.context = context;
        init(btnType);
    }

    public enum BtnTypes {
        OTHER, WEAPONS, BUILINGS
    }

    public BtnTypes btnType;

    public int id = 0;
    public int radius;
    public int capacity;
    public int min_distance;
    public int max_distance;
    public String title;
    public int build_index;
    /**
     * setClicked writes this field and also recolors the border. Writing the field directly would
     * leave the border unchanged.
     */
    public boolean isClicked = false;

    public int building_type = 0;
    public RelativeLayout mainBorderFrameLayout;
    private FrameLayout itemNumFrame;
    private TextView itemsNumText;
    private GameBar parent;
    private Context context;

    /**
     * Weapon buttons display 5 until setItemsNum replaces it.
     */
    private int itemsNum = 5;

    public FrameLayout getItemNumFrame() {
        return itemNumFrame;
    }

    public TextView getItemsNumText() {
        return itemsNumText;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
        if (isClicked) {
            // A red border marks the selected button, and white marks every other button.
            mainBorderFrameLayout.setBackgroundColor(Color.RED);

        } else {
            mainBorderFrameLayout.setBackgroundColor(Color.WHITE);
        }
    }

    public void setParent(GameBar parent) {
        this.parent = parent;
    }

    public void setItemImageBackground(int hexColor) {
        ImageView itemImageView = (ImageView) findViewById(R.id.game_item_image);
        itemImageView.setBackgroundColor(hexColor);

    }

    /**
     * Any failure, such as resource id 0 from an unmapped item id, is printed, and the image is
     * left unchanged.
     */
    public void setItemImage(int resourseId) {
        try {
            ImageView itemImageView = (ImageView) findViewById(R.id.game_item_image);
            itemImageView.setImageDrawable(getResources().getDrawable(resourseId));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init(BtnTypes btnType) {
        this.btnType = btnType;

        // WEAPONS and BUILINGS both look up the count views, and a building shows a fixed "1".
        // OTHER leaves itemsNumText and itemNumFrame null, so setItemsNum and getItemNumFrame
        // users need a typed button.
        switch (btnType) {
            case WEAPONS:
                inflate(context, R.layout.game_weapon_button_layout, this);
                itemsNumText = (TextView) findViewById(R.id.game_item_num_text);
                itemsNumText.setText(String.valueOf(itemsNum));
                itemNumFrame = (FrameLayout) findViewById(R.id.game_item_num_frame);
                break;
            case BUILINGS:
                inflate(context, R.layout.game_building_button_layout, this);
                itemsNumText = (TextView) findViewById(R.id.game_item_num_text);
                itemsNumText.setText("1");
                itemNumFrame = (FrameLayout) findViewById(R.id.game_item_num_frame);
                break;
            default:
                inflate(context, R.layout.game_weapon_button_layout, this);
                break;
        }

        // The border is looked up for every type after inflation, because setClicked depends on
        // it.
        mainBorderFrameLayout = (RelativeLayout) findViewById(R.id.game_item_button_border_frame);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // All buttons are cleared before this one is marked, so only one button is
                // highlighted.
                parent.setAllUnclicked();
                if (parent.hasWeapons) {
                    setClicked(true);
                    // This call must follow setClicked(true), because the index scan looks for the
                    // clicked flag.
                    parent.setSelectedBtnIndex();

                    // Without a current unit, a weapon click only highlights the button and
                    // records its index. The mode does not change.
                    if (parent.parent.currentPlayer != null) {
                        parent.parent.currentPlayer.setFireRange(min_distance, max_distance );
                        parent.gameModeLabel.setText("WAR MODE");
                        parent.gameModeLabel.setTextColor(Color.RED);
                        // The label and gameMode are set here directly rather than through
                        // setGameMode.
                        parent.parent.gameMode = true;
                    }
                }
                else if (parent.hasBuildings) {

                    if (parent.parent.currentPlayer != null) parent.parent.currentPlayer.setFireRange(0, 0);

                    if (building_type>0) {
                        if (parent.parent.objectsLoaded) {
                            // The building goes at the parent's stored long-click coordinates, but
                            // only after the objects have loaded. setGameMode(false) below runs
                            // either way.
                            parent.parent.setObject(building_type, new LatLng(parent.parent.long_click_lat, parent.parent.long_click_lon));

                            if (parent.parent.userGuide == 2) parent.parent.showToast("Switch RUN MODE to Fire...");
                        }
                        parent.parent.setGameMode(false);
                    }
                }
            }
        });
    }

    public void hideGameItemNum() {
    }

    public int getItemsNum() {
        return itemsNum;
    }

    /**
     * Requires a WEAPONS or BUILINGS button, because only those types have itemsNumText set.
     */
    public void setItemsNum(int itemsNum) {
        this.itemsNum = itemsNum;
        itemsNumText.setText(String.valueOf(itemsNum));
    }
}
