/*
 * Builds, entirely in code, a scrolling help screen that explains how to design, play and store,
 * and share a custom level. onCreate decodes ten icons at room size and swaps in a custom action
 * bar layout. It then stacks headers, text and icon rows into a vertical layout inside a scroll
 * view. A down-arrow sits over the bottom edge and scrolls one room height per tap until the
 * scroll view reports the bottom. Every size and margin comes from the shared GameState.roomSize.
 * The exit icon asks for confirmation through a result-returning message box, and shared GameState
 * values are written to the saved-state bundle that onCreate passes to AppUtils.restoreState on
 * recreation.
 */
package lanberex.jbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Keeps only its own decoded icons as instance state. The sizes, sound settings, level and points
 * it reads or writes are static GameState fields shared with the rest of the game.
 */
public class HowToCreateLevel extends android.support.v7.app.AppCompatActivity {
    /**
     * Each icon is decoded once in onCreate to an imgSize square and shown by an ImageView built
     * there; onDestroy drops these references. The pack picture in the Share section comes from
     * GameState.packBitmap and is not held here.
     */
    private Bitmap roomBitmap;
    private Bitmap wallBitmap;
    private Bitmap holeBitmap;
    private Bitmap boxBitmap;
    private Bitmap playerBitmap;
    private Bitmap editBitmap;
    private Bitmap nextPlayBitmap;
    private Bitmap saveDraftBitmap;
    private Bitmap backBitmap;
    private Bitmap downBitmap;
    /**
     * Multiplier on GameState.roomSize for every decoded icon and for the down-arrow view. At 1,
     * each icon is decoded to exactly one room, e.g. 64x64 pixels when roomSize is 64.
     */
    int scale = 1;

    // Passes an accepted exit confirmation on to the caller.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only one result-returning activity is started here, the exit confirmation with request
        // code 0, so requestCode is not checked. Any other result code leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED so the caller can tell a plain back press from a confirmed exit,
        // which returns RESULT_OK through onActivityResult.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any GameState size is read below, so whatever it restores from the bundle
        // written by onSaveInstanceState is in place when imgSize and the layout margins are
        // computed. On a first launch the bundle is null.
        AppUtils.restoreState(this, savedInstanceState);

        // With scale 1 this equals roomSize, e.g. roomSize 72 gives 72x72 icons. The same product
        // is computed again as imageSize for the down-arrow view.
        final int imgSize = GameState.roomSize * scale;
        // Each icon is decoded from its mipmap resource and then scaled to imgSize square. The
        // ImageViews below may still draw them at other sizes, e.g. the play button at twice a
        // room.
        roomBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_toolbar_room), imgSize, imgSize);
        wallBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_toolbar_wall), imgSize, imgSize);
        holeBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_toolbar_hole), imgSize, imgSize);
        boxBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_toolbar_box), imgSize, imgSize);
        playerBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_toolbar_player), imgSize, imgSize);
        editBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_button_edit), imgSize, imgSize);
        nextPlayBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_button_next_play), imgSize, imgSize);
        saveDraftBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_button_save_draft), imgSize, imgSize);
        backBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_button_back), imgSize, imgSize);
        downBitmap = AppUtils.scaleBitmap(AppUtils.decodeBitmap(getResources(), R.mipmap.box_button_down), imgSize, imgSize);

        // Inflated with no parent, so the root's XML layout params are dropped. The action bar
        // supplies its own params once the view is set as its custom view.
        ViewGroup actionBarViewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.game_action_bar, null);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(actionBarViewGroup);
            // The custom view's parent is cast to a Toolbar, which is how the support action bar
            // hosts it. Zero content insets and padding let the custom view span the full screen
            // width, and the width arithmetic for levelTxt below depends on that.
            Toolbar toolbar = (Toolbar)actionBarViewGroup.getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setPadding(0, 0, 0, 0);
            int color = getResources().getColor(R.color.darkslategray);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }

        // These lookups find views inside the custom action bar view attached above, because
        // setContentView is only called at the end of onCreate.
        ImageView aboutMe = (ImageView) findViewById(R.id.action_bar_about_me);
        ImageView title = (ImageView) findViewById(R.id.action_bar_title);
        Button levelTxt = (Button) findViewById(R.id.action_bar_level);
        ImageView exitBtn = (ImageView) findViewById(R.id.action_bar_exit);
        // Hide the action bar icons not used on this screen.
        findViewById(R.id.action_bar_restart).setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the space these views occupy in the layout, so the
        // visible icons keep their positions.
        findViewById(R.id.action_bar_undo).setVisibility(View.INVISIBLE);
        findViewById(R.id.action_bar_settings).setVisibility(View.INVISIBLE);
        findViewById(R.id.action_bar_select_pack).setVisibility(View.INVISIBLE);

        // Pinned to the left edge at GameState.aboutMeWidth wide and the full action bar height.
        // The title is positioned relative to this view's id.
        RelativeLayout.LayoutParams aboutMeLayout = new RelativeLayout.LayoutParams(GameState.aboutMeWidth, GameState.actionBarHeight);
        aboutMeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        aboutMeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        aboutMe.setLayoutParams(aboutMeLayout);
        aboutMe.setImageResource(GameState.aboutMeIconRes);
        aboutMe.setPadding(0,0,0,0);
        aboutMe.setClickable(true);
        // Finishes without calling setResult, so the caller receives the default RESULT_CANCELED,
        // the same as a back press.
        aboutMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) { HowToCreateLevel.this.finish(); }
        });

        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(GameState.titleWidth, GameState.actionBarHeight);
        // Places the title directly right of the about-me icon. This rule needs aboutMe to carry
        // an id, which it gets from the inflated layout.
        titleLayout.addRule(RelativeLayout.RIGHT_OF, aboutMe.getId());
        titleLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(titleLayout);
        title.setImageResource(GameState.titleImageRes);
        title.setPadding(0, 0, 0, 0);
        title.setClickable(true);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AboutMe on top of this screen; this activity stays in the back stack
                // underneath.
                Intent intent = new Intent(getApplicationContext(), AboutMe.class);
                startActivity(intent);
            }
        });

        levelTxt.setText("Create A Level");
        // getTextSize returns pixels, so the size is scaled in pixel units from whatever the
        // layout set. For example, 40px with a scale of 1.5 becomes 60px.
        levelTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelTxt.getTextSize() *  GameState.levelTextScale);
        levelTxt.setTypeface(null, Typeface.BOLD);
        levelTxt.setTextColor(getResources().getColor(R.color.yellow));
        levelTxt.setClickable(false);
        // Clearing the transformation method stops the Button from showing its label in all caps,
        // so the text appears as written.
        levelTxt.setTransformationMethod(null);
        // Fills the space left between the left icons and the exit button. For example, 1080 − 200
        // − 400 − 2×64 gives 352px, and the exit button itself takes 1.5 rooms of the 2
        // subtracted.
        levelTxt.setWidth(GameState.screenWidth - GameState.aboutMeWidth - GameState.titleWidth - GameState.roomSize * 2);

        // The exit button is 1.5 rooms wide with a quarter room of padding on each side, leaving
        // one room for the icon. For roomSize 64 that is 96px wide with 16px padding each side,
        // leaving 64px. Integer division truncates odd sizes, e.g. 65 gives 97.
        RelativeLayout.LayoutParams exitBtnParam = new RelativeLayout.LayoutParams(GameState.roomSize + GameState.roomSize / 2 ,GameState.roomSize);
        exitBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        exitBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
        exitBtn.setLayoutParams(exitBtnParam);
        exitBtn.setImageResource(GameState.exitIconRes);
        exitBtn.setPadding(GameState.roomSize / 4, 0 , GameState.roomSize / 4, 0);
        exitBtn.setClickable(true);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The message box receives its text and a type code as extras. Its reply comes
                // back to onActivityResult.
                Intent intent = new Intent(HowToCreateLevel.this.getApplicationContext(), DisplayMsgBox.class);
                String message = "Want to close the game ?";
                intent.putExtra("displayMessage", message);

                intent.putExtra("messageBoxType", 2);

                // A RESULT_OK reply from this request makes onActivityResult finish this screen
                // with RESULT_OK as well.
                HowToCreateLevel.this.startActivityForResult(intent, 0);
            }
        });

        // The root RelativeLayout holds two children that overlap: the scroll view filling the
        // screen and the down-arrow pinned to the bottom centre over it.
        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final BottomAwareScrollView scrollView = new BottomAwareScrollView(this);
        scrollView.setBackgroundColor(getResources().getColor(R.color.transparent));
        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);
        // fillViewport stretches mainLayout to at least the visible height when the content is
        // shorter, so its black background covers the whole screen.
        scrollView.setFillViewport(true);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setVerticalScrollBarEnabled(true);
        mainLayout.setHorizontalScrollBarEnabled(false);

        // Each section starts with a maroon header band inset half a room from both sides. The
        // first header sits half a room from the top, and later headers sit a full room below the
        // content above them.
        TextView designHeaderView = new TextView(this);
        designHeaderView.setTextColor(getResources().getColor(R.color.offwhite));
        designHeaderView.setBackgroundColor(getResources().getColor(R.color.maroon));
        designHeaderView.setTypeface(null, Typeface.BOLD);
        designHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, designHeaderView.getTextSize() * GameState.headerTextScale);
        designHeaderView.setText(":: Design ::");
        designHeaderView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams designHeaderLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        designHeaderLayoutParams.gravity = Gravity.CENTER;
        designHeaderLayoutParams.leftMargin = GameState.roomSize / 2;
        designHeaderLayoutParams.rightMargin = GameState.roomSize / 2;
        designHeaderLayoutParams.topMargin = GameState.roomSize / 2;
        designHeaderView.setLayoutParams(designHeaderLayoutParams);
        mainLayout.addView(designHeaderView);

        // Body text is inset a full room on each side, twice the header inset, so it reads as
        // nested under the header band.
        TextView messageTxt = new TextView(this);
        messageTxt.setTextColor(getResources().getColor(R.color.offwhite));
        messageTxt.setTypeface(null, Typeface.BOLD);
        messageTxt.setText("At the top of the screen, you will see the following drawing buttons. Choose one of them and tap on the black board to draw.");
        messageTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageTxtLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageTxtLayout.gravity = Gravity.CENTER;
        messageTxtLayout.leftMargin = GameState.roomSize;
        messageTxtLayout.rightMargin = GameState.roomSize;
        messageTxtLayout.topMargin = GameState.roomSize / 2;
        messageTxt.setLayoutParams(messageTxtLayout);
        mainLayout.addView(messageTxt);

        // Each drawing-tool row is a horizontal strip holding an icon one room square followed by
        // its description. The room, wall, hole, box and player rows repeat this pattern with only
        // the bitmap and text changed.
        LinearLayout roomLayout = new LinearLayout(this);
        roomLayout.setOrientation(LinearLayout.HORIZONTAL);
        roomLayout.setGravity(Gravity.LEFT);
        roomLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        ImageView roomImageView = new ImageView(this);
        roomImageView.setImageBitmap(roomBitmap);
        LinearLayout.LayoutParams imageViewParam = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
        imageViewParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        // The icon is indented two rooms and the text starts a quarter room after it. For roomSize
        // 64 the icon spans 128–192px and the text begins at 208px.
        imageViewParam.leftMargin = GameState.roomSize * 2;
        roomImageView.setLayoutParams(imageViewParam);
        roomLayout.addView(roomImageView);

        TextView descRoomTxt = new TextView(this);
        descRoomTxt.setTextColor(getResources().getColor(R.color.offwhite));
        descRoomTxt.setText("To create some blank rooms.");
        LinearLayout.LayoutParams descRoomTxtParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        descRoomTxtParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        descRoomTxtParam.leftMargin = GameState.roomSize / 4;
        descRoomTxt.setLayoutParams(descRoomTxtParam);
        roomLayout.addView(descRoomTxt);

        // Each row spans the full width and is spaced a quarter room below the previous row.
        LinearLayout.LayoutParams roomLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        roomLayoutParam.gravity = Gravity.LEFT;
        roomLayoutParam.topMargin = GameState.roomSize / 4;
        roomLayout.setLayoutParams(roomLayoutParam);

        mainLayout.addView(roomLayout);

        // Same row layout as the room row, for the wall tool.
        LinearLayout wallLayout = new LinearLayout(this);
        wallLayout.setOrientation(LinearLayout.HORIZONTAL);
        wallLayout.setGravity(Gravity.LEFT);
        wallLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        ImageView wallImageView = new ImageView(this);
        wallImageView.setImageBitmap(wallBitmap);
        LinearLayout.LayoutParams wallImageParam = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
        wallImageParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        wallImageParam.leftMargin = GameState.roomSize * 2;
        wallImageView.setLayoutParams(wallImageParam);
        wallLayout.addView(wallImageView);

        TextView descWallTxt = new TextView(this);
        descWallTxt.setTextColor(getResources().getColor(R.color.offwhite));
        descWallTxt.setText("To delete any room on the board.");
        LinearLayout.LayoutParams descWallParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        descWallParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        descWallParam.leftMargin = GameState.roomSize / 4;
        descWallTxt.setLayoutParams(descWallParam);
        wallLayout.addView(descWallTxt);

        LinearLayout.LayoutParams wallLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        wallLayoutParam.gravity = Gravity.LEFT;
        wallLayoutParam.topMargin = GameState.roomSize / 4;
        wallLayout.setLayoutParams(wallLayoutParam);

        mainLayout.addView(wallLayout);

        // Same row layout as the room row, for the hole tool.
        LinearLayout holeLayout = new LinearLayout(this);
        holeLayout.setOrientation(LinearLayout.HORIZONTAL);
        holeLayout.setGravity(Gravity.LEFT);
        holeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        ImageView holeImageView = new ImageView(this);
        holeImageView.setImageBitmap(holeBitmap);
        LinearLayout.LayoutParams holeImageParam = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
        holeImageParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        holeImageParam.leftMargin = GameState.roomSize * 2;
        holeImageView.setLayoutParams(holeImageParam);
        holeLayout.addView(holeImageView);

        TextView descHoleTxt = new TextView(this);
        descHoleTxt.setTextColor(getResources().getColor(R.color.offwhite));
        descHoleTxt.setText("To create a Red cell on the board.");
        LinearLayout.LayoutParams descHoleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        descHoleParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        descHoleParam.leftMargin = GameState.roomSize / 4;
        descHoleTxt.setLayoutParams(descHoleParam);
        holeLayout.addView(descHoleTxt);

        LinearLayout.LayoutParams holeLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        holeLayoutParam.gravity = Gravity.LEFT;
        holeLayoutParam.topMargin = GameState.roomSize / 4;
        holeLayout.setLayoutParams(holeLayoutParam);

        mainLayout.addView(holeLayout);

        // Same row layout as the room row, for the box tool.
        LinearLayout boxLayout = new LinearLayout(this);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        boxLayout.setGravity(Gravity.LEFT);
        boxLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        ImageView boxImageView = new ImageView(this);
        boxImageView.setImageBitmap(boxBitmap);
        LinearLayout.LayoutParams boxImageParam = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
        boxImageParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        boxImageParam.leftMargin = GameState.roomSize * 2;
        boxImageView.setLayoutParams(boxImageParam);
        boxLayout.addView(boxImageView);

        TextView descBoxTxt = new TextView(this);
        descBoxTxt.setTextColor(getResources().getColor(R.color.offwhite));
        descBoxTxt.setText("To create a box on the board.");
        LinearLayout.LayoutParams descBoxParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        descBoxParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        descBoxParam.leftMargin = GameState.roomSize / 4;
        descBoxTxt.setLayoutParams(descBoxParam);
        boxLayout.addView(descBoxTxt);

        LinearLayout.LayoutParams boxLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        boxLayoutParam.gravity = Gravity.LEFT;
        boxLayoutParam.topMargin = GameState.roomSize / 4;
        boxLayout.setLayoutParams(boxLayoutParam);

        mainLayout.addView(boxLayout);

        // Same row layout as the room row, for the player tool.
        LinearLayout playerLayout = new LinearLayout(this);
        playerLayout.setOrientation(LinearLayout.HORIZONTAL);
        playerLayout.setGravity(Gravity.LEFT);
        playerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        ImageView playerImageView = new ImageView(this);
        playerImageView.setImageBitmap(playerBitmap);
        LinearLayout.LayoutParams playerImageParam = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
        playerImageParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        playerImageParam.leftMargin = GameState.roomSize * 2;
        playerImageView.setLayoutParams(playerImageParam);
        playerLayout.addView(playerImageView);

        TextView descPlayerTxt = new TextView(this);
        descPlayerTxt.setTextColor(getResources().getColor(R.color.offwhite));
        descPlayerTxt.setText("To create a dog on the board.");
        LinearLayout.LayoutParams descPlayerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        descPlayerParam.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        descPlayerParam.leftMargin = GameState.roomSize / 4;
        descPlayerTxt.setLayoutParams(descPlayerParam);
        playerLayout.addView(descPlayerTxt);

        LinearLayout.LayoutParams playerLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        playerLayoutParam.gravity = Gravity.LEFT;
        playerLayoutParam.topMargin = GameState.roomSize / 4;
        playerLayout.setLayoutParams(playerLayoutParam);

        mainLayout.addView(playerLayout);

        TextView playStoreHeaderView = new TextView(this);
        playStoreHeaderView.setTextColor(getResources().getColor(R.color.offwhite));
        playStoreHeaderView.setBackgroundColor(getResources().getColor(R.color.maroon));
        playStoreHeaderView.setTypeface(null, Typeface.BOLD);
        playStoreHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, playStoreHeaderView.getTextSize() * GameState.headerTextScale);
        playStoreHeaderView.setText(":: Play & Store ::");
        playStoreHeaderView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams playStoreHeaderLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        playStoreHeaderLayoutParam.gravity = Gravity.CENTER;
        playStoreHeaderLayoutParam.leftMargin = GameState.roomSize / 2;
        playStoreHeaderLayoutParam.rightMargin = GameState.roomSize / 2;
        // A full-room top margin separates this section from the tool rows above it, where the
        // first header used only half a room.
        playStoreHeaderLayoutParam.topMargin = GameState.roomSize;
        playStoreHeaderView.setLayoutParams(playStoreHeaderLayoutParam);
        mainLayout.addView(playStoreHeaderView);

        TextView playStoreDescTxt = new TextView(this);
        playStoreDescTxt.setTextColor(getResources().getColor(R.color.offwhite));
        playStoreDescTxt.setTypeface(null, Typeface.BOLD);
        playStoreDescTxt.setText("Tap on the Play button & solve the level. You then get an option to store it as a new level.");
        playStoreDescTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams playStoreDescTxtParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playStoreDescTxtParam.gravity = Gravity.CENTER;
        playStoreDescTxtParam.leftMargin = GameState.roomSize;
        playStoreDescTxtParam.rightMargin = GameState.roomSize;
        playStoreDescTxtParam.topMargin = GameState.roomSize / 2;
        playStoreDescTxt.setLayoutParams(playStoreDescTxtParam);
        mainLayout.addView(playStoreDescTxt);

        // Three buttons share one strip that is two rooms high. The larger play image fills the
        // strip's height, while the two smaller images sit on its bottom edge at the left and
        // right.
        RelativeLayout buttonLayout = new RelativeLayout(this);
        buttonLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        ImageView editImageView = new ImageView(this);
        editImageView.setImageBitmap(editBitmap);
        RelativeLayout.LayoutParams editImageViewParam = new RelativeLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
        // Aligning to the bottom puts this image's lower edge level with the play image. The
        // two-room left indent matches the icons in the tool rows.
        editImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        editImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        editImageViewParam.leftMargin = GameState.roomSize * 2;
        editImageView.setLayoutParams(editImageViewParam);
        buttonLayout.addView(editImageView);

        ImageView nextPlayImageView = new ImageView(this);
        nextPlayImageView.setImageBitmap(nextPlayBitmap);
        // At two rooms square and aligned to the top, this image fills the full height of the
        // strip set below.
        RelativeLayout.LayoutParams nextPlayImageViewParam = new RelativeLayout.LayoutParams(GameState.roomSize * 2, GameState.roomSize * 2);
        nextPlayImageViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nextPlayImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nextPlayImageViewParam.leftMargin = GameState.roomSize;
        nextPlayImageView.setLayoutParams(nextPlayImageViewParam);
        buttonLayout.addView(nextPlayImageView);

        ImageView saveDraftImageView = new ImageView(this);
        saveDraftImageView.setImageBitmap(saveDraftBitmap);
        RelativeLayout.LayoutParams saveDraftImageViewParam = new RelativeLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
        saveDraftImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        saveDraftImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This image mirrors the edit image: it is indented two rooms from the right edge and
        // aligned to the bottom.
        saveDraftImageViewParam.rightMargin = GameState.roomSize * 2;
        saveDraftImageView.setLayoutParams(saveDraftImageViewParam);
        buttonLayout.addView(saveDraftImageView);

        // The strip's fixed height of two rooms must match the play image's size; a smaller value
        // would clip that image.
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GameState.roomSize*2);
        buttonLayoutParam.gravity = Gravity.CENTER;
        buttonLayout.setLayoutParams(buttonLayoutParam);
        mainLayout.addView(buttonLayout);

        // Captions sit in a separate strip under the buttons. Each is four rooms wide and inset
        // one room from its edge, so it spans beneath the button on that side.
        RelativeLayout captionLayout = new RelativeLayout(this);
        captionLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        TextView nextPlayCaptionTxt = new TextView(this);
        nextPlayCaptionTxt.setTextColor(getResources().getColor(R.color.offwhite));
        nextPlayCaptionTxt.setText("Use this button to add your name & hints for this level.");
        nextPlayCaptionTxt.setGravity(Gravity.LEFT);
        // For roomSize 64 this caption covers 64–320px from the left edge, which includes the edit
        // image's 128–192px span above it.
        RelativeLayout.LayoutParams nextPlayCaptionTxtParam = new RelativeLayout.LayoutParams(GameState.roomSize*4, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextPlayCaptionTxtParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nextPlayCaptionTxtParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nextPlayCaptionTxtParam.leftMargin = GameState.roomSize;
        nextPlayCaptionTxt.setLayoutParams(nextPlayCaptionTxtParam);
        captionLayout.addView(nextPlayCaptionTxt);

        TextView saveDraftCaptionTxt = new TextView(this);
        saveDraftCaptionTxt.setTextColor(getResources().getColor(R.color.offwhite));
        saveDraftCaptionTxt.setText("Use this button to save the changes in a draft version.");
        saveDraftCaptionTxt.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams saveDraftCaptionTxtParam = new RelativeLayout.LayoutParams(GameState.roomSize*4, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveDraftCaptionTxtParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        saveDraftCaptionTxtParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        saveDraftCaptionTxtParam.rightMargin = GameState.roomSize;
        saveDraftCaptionTxt.setLayoutParams(saveDraftCaptionTxtParam);
        captionLayout.addView(saveDraftCaptionTxt);

        LinearLayout.LayoutParams captionLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        captionLayoutParam.gravity = Gravity.CENTER;
        captionLayout.setLayoutParams(captionLayoutParam);
        mainLayout.addView(captionLayout);

        TextView shareHeaderView = new TextView(this);
        shareHeaderView.setTextColor(getResources().getColor(R.color.offwhite));
        shareHeaderView.setBackgroundColor(getResources().getColor(R.color.maroon));
        shareHeaderView.setTypeface(null, Typeface.BOLD);
        shareHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, shareHeaderView.getTextSize() * GameState.headerTextScale);
        shareHeaderView.setText(":: Share ::");
        shareHeaderView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams shareHeaderLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
        shareHeaderLayoutParam.gravity = Gravity.CENTER;
        shareHeaderLayoutParam.leftMargin = GameState.roomSize / 2;
        shareHeaderLayoutParam.rightMargin = GameState.roomSize / 2;
        shareHeaderLayoutParam.topMargin = GameState.roomSize;
        shareHeaderView.setLayoutParams(shareHeaderLayoutParam);
        mainLayout.addView(shareHeaderView);

        TextView shareDescTxt = new TextView(this);
        shareDescTxt.setTextColor(getResources().getColor(R.color.offwhite));
        shareDescTxt.setTypeface(null, Typeface.BOLD);
        shareDescTxt.setText("You can see the new levels stored under My Creation pack. Tap there to Expand it.");
        shareDescTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams shareDescTxtParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDescTxtParam.gravity = Gravity.CENTER;
        shareDescTxtParam.leftMargin = GameState.roomSize;
        shareDescTxtParam.rightMargin = GameState.roomSize;
        shareDescTxtParam.topMargin = GameState.roomSize / 2;
        shareDescTxt.setLayoutParams(shareDescTxtParam);
        mainLayout.addView(shareDescTxt);

        ImageView shareImageView = new ImageView(this);
        // The pack picture comes from shared GameState state and is only referenced here.
        // onDestroy does not clear it.
        shareImageView.setImageBitmap(GameState.packBitmap);
        // Drawn at twice the pack's room-based size. For example, roomSize 64 with
        // packImageWidthFactor 3 gives 384x128px.
        LinearLayout.LayoutParams shareImageViewParam = new LinearLayout.LayoutParams(GameState.roomSize*GameState.packImageWidthFactor *2, GameState.roomSize*2);
        shareImageViewParam.gravity = Gravity.CENTER_HORIZONTAL;
        shareImageView.setLayoutParams(shareImageViewParam);
        mainLayout.addView(shareImageView);

        TextView shareDetailTxt = new TextView(this);
        shareDetailTxt.setTextColor(getResources().getColor(R.color.offwhite));
        shareDetailTxt.setText("Long-press on any level box, you will get the options to Edit the Level or Share it with your friends. Don't forget to add your name before you share it.");
        shareDetailTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams shareDetailTxtParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDetailTxtParam.gravity = Gravity.CENTER;
        shareDetailTxtParam.leftMargin = GameState.roomSize / 2;
        shareDetailTxtParam.rightMargin = GameState.roomSize / 2;
        shareDetailTxtParam.topMargin = GameState.roomSize / 2;
        shareDetailTxt.setLayoutParams(shareDetailTxtParam);
        mainLayout.addView(shareDetailTxt);

        ImageView backImageView = new ImageView(this);
        backImageView.setImageBitmap(backBitmap);
        backImageView.setClickable(true);
        // Like the about-me icon, this finishes without setting a result, so the caller sees
        // RESULT_CANCELED.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) { HowToCreateLevel.this.finish(); }
        });
        LinearLayout.LayoutParams backImageViewParam = new LinearLayout.LayoutParams(GameState.roomSize, GameState.roomSize);
        backImageViewParam.gravity = Gravity.CENTER;
        backImageViewParam.topMargin = GameState.roomSize;
        // The bottom margin of a full room keeps the back image clear of the down-arrow overlay
        // once the page is scrolled to the end.
        backImageViewParam.bottomMargin = GameState.roomSize;
        backImageView.setLayoutParams(backImageViewParam);
        mainLayout.addView(backImageView);

        // Plays the open sound once per onCreate, which includes recreation after a configuration
        // change. Any exception from the sound pool, such as one that is not ready, is swallowed
        // so the screen still opens.
        if (GameState.soundEnabled) {
            try {
                // SoundPool.play takes left and right volume, a priority of 1, a loop count of 0
                // (play once) and a normal rate of 1.0.
                GameState.soundPool.play(GameState.openSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1.0f);
            } catch (Exception e) {
                // sound playback problems are ignored
            }
        }

        // The scroll view is transparent, so this black background on the content is what shows
        // behind the text.
        mainLayout.setBackgroundColor(getResources().getColor(R.color.black));
        scrollView.addView(mainLayout);

        rootLayout.addView(scrollView);

        // Added to the root after the scroll view, so it is drawn on top of the scrolling content.
        final ImageView downImgView = new ImageView(this);
        downImgView.setImageBitmap(downBitmap);
        int imageSize = GameState.roomSize * scale;
        RelativeLayout.LayoutParams downImgViewParam = new RelativeLayout.LayoutParams(imageSize, imageSize);
        downImgViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        downImgViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        downImgView.setLayoutParams(downImgViewParam);
        rootLayout.addView(downImgView);

        // Each tap scrolls the page down by one room height.
        downImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Posting queues the scroll on the scroll view's message queue, so it runs on the
                // UI thread after any pending layout.
                scrollView.post(new Runnable() {
                    @Override
                    public final void run() {
                        // A relative scroll of one room, e.g. 64px per tap for roomSize 64;
                        // smoothScrollBy stops at the end of the content.
                        scrollView.smoothScrollBy(0, GameState.roomSize);
                    }
                });
            }
        });

        // The scroll-down arrow is hidden once the end of the page is reached.
        scrollView.setOnBottomReachedListener(new BottomAwareScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Nothing in this class makes the arrow visible again, so it stays hidden even if
                // the user scrolls back up.
                downImgView.setVisibility(View.INVISIBLE);
            }
        });

        // The content view is set only after the whole tree is built and the listeners are
        // attached.
        setContentView(rootLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping these references lets the icons be garbage-collected once the views that draw
        // them are released. The bitmaps are not recycled here.
        roomBitmap = null;
        wallBitmap = null;
        holeBitmap = null;
        boxBitmap = null;
        playerBitmap = null;
        editBitmap = null;
        nextPlayBitmap = null;
        saveDraftBitmap = null;
        backBitmap = null;
        downBitmap = null;

        // The close sound plays after super.onDestroy, under the same sound setting and the same
        // swallowed-exception rule as the open sound.
        if (GameState.soundEnabled) {
            try {
                GameState.soundPool.play(GameState.closeSoundId, GameState.soundVolume, GameState.soundVolume, 1, 0, 1.0f);
            } catch (Exception e) {
                // sound playback problems are ignored
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the contract with the code that reads the bundle handed to
        // AppUtils.restoreState in onCreate. Any key renamed here must be renamed there too.
        outState.putInt("game_level", GameState.gameLevel);
        outState.putBoolean("is_sound_enabled", GameState.soundEnabled);
        outState.putInt("screen_height", GameState.screenHeight);
        outState.putInt("screen_width", GameState.screenWidth);
        outState.putInt("room_size_hd", GameState.roomSize);
        outState.putInt("total_points", GameState.totalPoints);
        outState.putInt("last_moved_box", GameState.lastMovedBox);
        // Player mode and ad points go in as Serializable values, while the other fields are
        // stored as primitive ints and booleans.
        outState.putSerializable("player_mode", GameState.playerMode);
        outState.putSerializable("points_from_ad", GameState.pointsFromAd);
    }
}
