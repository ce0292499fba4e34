/*
 * Builds a seven-day daily reward window as a scene2d group: a dimmed backdrop, a framed panel
 * with a close button, seven day slots, reward icons, check marks for claimed days and, while
 * today is open, claim buttons. The game object supplies daysPlayed, the 0-based index of today,
 * and lastDayClaim, the index of the last claimed day. Both are read while building, and
 * claimReward writes lastDayClaim. The constructor lays everything out once, so the window shows
 * the state at creation time plus any markers that later claims add. A claim pays coins or unlocks
 * a skin, saves state, reports an analytics event and, for coin rewards, notifies doneListener; a
 * plain coin claim also opens a popup whose ad button pays the same amount again through
 * AdRewardListener.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.GameServices;
import com.raldavik.mkenin.runner.RunnerGame;

public class DailyRewardGroup extends Group {

    /**
     * Indexed by 0-based day. Entries above 200 are coin amounts. The others pick a 128-pixel cell
     * in the ballspresent texture, eight cells per row, so 12 maps to row 1, column 4, the region
     * at (512, 128).
     */
    int[]rewards={500,1000,3000, 12, 5000,13,10000};
    /**
     * placeDaySlots fills this with each day's on-screen rectangle. addRewardIcons, addDayLabels
     * and claimReward read it, so placeDaySlots must run before them.
     */
    Rectangle[]daySlots = new Rectangle[7];
    RunnerGame game;
    /**
     * Receives a null event and zero coordinates whenever coins are added here or by
     * DoubleRewardAdCallback, so its clicked method gets no event to read.
     */
    ClickListener doneListener;
    public DailyRewardGroup(RunnerGame _game, ClickListener _doneListener)
    {
        game=_game;
        doneListener = _doneListener;
        buildLayout();
    }
    /**
     * Actors draw in the order they are added. The backdrop comes first, the reward icons sit over
     * today's slot highlight, and the day labels are added last so they stay on top.
     */
    private void buildLayout()
    {
        Actor darkBottom = new Image(RunnerGame.assetLoader.getTexture("fadeback"));
        darkBottom.setSize(RunnerGame.worldWidth,853f);
        // Alpha 0.4 lets the scene behind show through, dimmed.
        darkBottom.setColor(1, 1, 1, 0.4f);
        addActor(darkBottom);

        Image winBack = new Image( new TextureRegion(game.getTexture("DailyRewardMaket"), 0,0,771,600));
        winBack.setSize(918.6154f,656.1539f);
        winBack.setPosition(RunnerGame.halfWorldWidth,RunnerGame.worldCenterY+52.49231f, Align.center);
        addActor(winBack);

        Actor btnClose = new Image( new TextureRegion(game.getTexture("settingswindow"), 276,339,91,97));
        btnClose.setSize(91.86154f,91.86154f);
        btnClose.setOrigin(Align.center);
        // The placement multiplies the panel's absolute right and top coordinates, so the inset
        // grows with the panel's distance from the origin rather than being a fixed margin.
        btnClose.setPosition(winBack.getX(Align.right)*0.997f,winBack.getY(Align.top)*0.96f, Align.right);
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Inside the anonymous listener, remove() resolves to this DailyRewardGroup and
                // closes the whole window; an unclaimed day stays unclaimed.
                remove();
                RunnerGame.playSoundByName("changescreen",0.5f);
            }
        });
        addActor(btnClose);

        GraphLabel title = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("dailyRewardStr"));
        title.setScale(0.6f);
        title.setPosition(winBack.getX(Align.center),winBack.getY(Align.top)-32.807693f,Align.center);
        addActor(title);

        // placeDaySlots also adds today's highlight image, so the highlight lies under the icons
        // added next.
        placeDaySlots(winBack);
        addRewardIcons();
        // Buttons appear only while today is unclaimed, fewer than 6 days are claimed and today is
        // one of the 7 days, day 7 (index 6) included.
        if(game.lastDayClaim !=game.daysPlayed&&game.lastDayClaim<6&&game.daysPlayed<7) {
            addClaimButtons(winBack);
        }
        addDayLabels();
    }

    /**
     * Builds the claim button and, on coin days, the x3 ad button. Button height is 12% of the
     * panel height and width is 3.7 times that: with the 656.15-pixel panel, h is about 78.7 and w
     * about 291.3. It is only called while daysPlayed is below 7, which keeps
     * rewards[game.daysPlayed] in range.
     */
    void addClaimButtons(Image winBack)
    {
        float h= winBack.getHeight()*0.12f;
        // btnGroup holds the plain claim button and its label, and claimAllBtn holds the ad button
        // and its decorations. Both listeners remove both groups after a successful claim, so
        // neither button can be pressed again.
        Group btnGroup = new Group();
        Group claimAllBtn = new Group();
        Actor leftBtn = new Image(new TextureRegion(game.getTexture("DailyRewardMaket"), 0,602,287,77));
        Actor rightBtn = new Image(new TextureRegion(game.getTexture("DailyRewardMaket"), 0,680,287,77));
        float w = 3.7f*h;
        leftBtn.setSize(w,h);
        // When there are two buttons, the plain one sits left of centre with its bottom-right
        // corner 5% of the panel width from the middle, mirroring the ad button. On skin days it
        // is centred alone.
        if(rewards[game.daysPlayed] >200){
            leftBtn.setPosition(winBack.getX(Align.center)-winBack.getWidth()*0.05f,winBack.getY(Align.bottom)+winBack.getHeight()*0.024f,Align.bottomRight);
        }else {
            leftBtn.setPosition(winBack.getX(Align.center), winBack.getY(Align.bottom) + winBack.getHeight() * 0.024f, Align.center);
        }

        leftBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // registerRewardListener is called on every tap, even when the day is already
                // claimed.
                game.registerRewardListener();
                // This re-check stops a second tap from claiming before the groups are removed;
                // claimReward checks once more.
                if(game.lastDayClaim != game.daysPlayed) {
                    claimReward(1);
                    claimAllBtn.remove();
                    btnGroup.remove();
                }
            }
        });
        btnGroup.addActor(leftBtn);
        GraphLabel lbClaim = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("claimStr"));
        lbClaim.setScale(0.45f);
        lbClaim.setPosition(leftBtn.getX(Align.center),leftBtn.getY(Align.center)+leftBtn.getHeight()*0.05f,Align.center);
        lbClaim.setTouchable(Touchable.disabled);
        btnGroup.addActor(lbClaim);
        addActor(btnGroup);

        // the rewarded-video option is only offered for coin rewards
        if(rewards[game.daysPlayed] >200) {
            rightBtn.setSize(w, h);
            rightBtn.setPosition(winBack.getX(Align.center) + winBack.getWidth() * 0.05f, winBack.getY(Align.bottom) + winBack.getHeight() * 0.024f, Align.bottomLeft);
            rightBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if(game.lastDayClaim != game.daysPlayed) {
                            if(game.isRewardedAdReady()){
                                // The ad callback can arrive later. claimReward re-checks
                                // lastDayClaim, so a claim made in the meantime is not paid twice.
                                game.showRewardAd(new GameServices.RewardListener(){
                                    @Override
                                    public void onReward(String name, int value) {
                                        // Multiplier 3 triples the coins, so 3000 becomes 9000,
                                        // and it skips the coin popup.
                                        claimReward(3);
                                        claimAllBtn.remove();
                                        btnGroup.remove();
                                    }
                                });
                            }else{
                                game.showToast(game.getLocalizedString("noVideoStr"));
                            }
                    }
                }
            });
            claimAllBtn.addActor(rightBtn);
            // The ad icon is half the button height tall and 1.2 times that wide.
            float iw = h * 0.5f;
            Actor shadowBg = new Image(new TextureRegion(game.getTexture("DailyRewardMaket"), 289,604,84,61));
            shadowBg.setSize(iw*1.2f,iw);
            shadowBg.setPosition(rightBtn.getX(Align.left)+rightBtn.getWidth()*0.05f,rightBtn.getY(Align.center)+rightBtn.getHeight()*0.05f, Align.left);
            shadowBg.setTouchable(Touchable.disabled);
            claimAllBtn.addActor(shadowBg);
            GraphLabel lbclaimAllBtn = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("claimx3Str"));
            lbclaimAllBtn.setScale(0.45f);
            // The label is shifted 10 pixels right of the button centre, away from the ad icon
            // drawn at the button's left edge.
            lbclaimAllBtn.setPosition(rightBtn.getX(Align.center)+10,rightBtn.getY(Align.center)+rightBtn.getHeight()*0.05f,Align.center);
            lbclaimAllBtn.setTouchable(Touchable.disabled);
            claimAllBtn.addActor(lbclaimAllBtn);
            addActor(claimAllBtn);
        }
    }
    /**
     * Slots 0 to 5 get "Day 1" to "Day 6" at one scale. The tall seventh slot gets "Day 7"
     * slightly larger, placed by its own fractions because its height is doubled.
     */
    void addDayLabels()
    {
        for(int i=1;i<7;i++)
        {
            Rectangle slot = daySlots[i-1];
            GraphLabel dayLb = new GraphLabel(RunnerGame.railwayFont, "Day "+i);
            dayLb.setScale(0.3f);
            dayLb.setPosition(slot.x +slot.width *0.25f,slot.y +slot.height *0.89f, Align.left);
            dayLb.setTouchable(Touchable.disabled);
            dayLb.setColor(com.badlogic.gdx.graphics.Color.BLACK);
            addActor(dayLb);
        }
        Rectangle day7Slot = daySlots[6];
        GraphLabel dayLb = new GraphLabel(RunnerGame.railwayFont, "Day 7");
        dayLb.setScale(0.32f);
        dayLb.setPosition(day7Slot.x +day7Slot.width *0.27f,day7Slot.y +day7Slot.height *0.925f, Align.left);
        dayLb.setTouchable(Touchable.disabled);
        dayLb.setColor(com.badlogic.gdx.graphics.Color.BLACK);
        addActor(dayLb);
    }
    /**
     * Lays out a 3-by-2 grid for days 1 to 6 plus one large slot for day 7. Each small slot is 18%
     * of the panel width by 31.1% of its height, about 165.3 by 204.1 pixels for the 918.6 by
     * 656.2 panel. Columns step by 20.55% of the width, and the second row sits 31.3% of the
     * height lower.
     */
    void placeDaySlots(Image background)
    {
        Vector2 daySlotSize = new Vector2(background.getWidth()*0.18f,background.getHeight()*0.311f);

        daySlots[0] = new Rectangle(background.getX(Align.left)+background.getWidth()*0.063f,background.getY(Align.top)-background.getHeight()*0.191f-daySlotSize.y,daySlotSize.x,daySlotSize.y);
        daySlots[1] = new Rectangle(daySlots[0].x+background.getWidth()*0.2055f,daySlots[0].y,daySlotSize.x,daySlotSize.y);
        daySlots[2] = new Rectangle(daySlots[1].x+background.getWidth()*0.2055f,daySlots[0].y,daySlotSize.x,daySlotSize.y);
        daySlots[3] = new Rectangle(daySlots[0].x,daySlots[0].y-background.getHeight()*0.313f,daySlotSize.x,daySlotSize.y);
        daySlots[4] = new Rectangle(daySlots[1].x,daySlots[3].y,daySlotSize.x,daySlotSize.y);
        daySlots[5] = new Rectangle(daySlots[2].x,daySlots[3].y,daySlotSize.x,daySlotSize.y);
        // Day 7 is 1.35 times as wide and twice as tall and shares the second row's bottom edge.
        // Its top therefore lands near the first row's top: 2 × 0.311 − 0.313 leaves it 0.002 of
        // the panel height short.
        daySlots[6] = new Rectangle(daySlots[5].x+background.getWidth()*0.2146f,daySlots[3].y,daySlotSize.x*1.35f,daySlotSize.y*2.f);



        // daysPlayed indexes daySlots directly here, so this expects it to be 0 or more.
        if(game.daysPlayed <7){
            Actor todayLegend = new Image( new TextureRegion(game.getTexture("DailyRewardMaket"), 386,602,129,173));
            Rectangle daySlot=daySlots[game.daysPlayed];
            todayLegend.setSize(daySlot.width,daySlot.height);
            todayLegend.setPosition(daySlot.x,daySlot.y);
            addActor(todayLegend);
        }
    }
    /**
     * Draws the reward for each slot: a coin image, amount and coin caption for coin days, a ball
     * skin for skin days, a check mark on each claimed day, and a rotating halo behind today's
     * coin reward while it is unclaimed. Slots 0 to 5 are handled in the loop, and the tall slot 6
     * is handled afterwards with larger scales.
     */
    void addRewardIcons()
    {
        // Counts the coin slots drawn so far and picks the next 128-pixel column of the
        // goldpurchase texture, so successive coin days show successive images. With the current
        // table, days 0, 1, 2 and 4 use columns 0 to 3, and day 6 uses column 4.
        int goldCounter=0;
        for(int i=0;i<6;i++)
        {
            Rectangle slot=daySlots[i];
            Vector2 center = new Vector2(slot.x +slot.width /2f,slot.y +slot.height *0.48f);
            // Every slot with an index at most lastDayClaim is marked, not only the last one
            // claimed.
            if(game.lastDayClaim >=i) {
                Actor checkMarker = new Image(new TextureRegion(game.getTexture("DailyRewardMaket"), 291, 673, 48, 31));
                if (i < 6) {
                    checkMarker.setSize(slot.width * 0.25f, slot.width * 0.20f);
                    checkMarker.setPosition(slot.x + slot.width * 0.83f, slot.y + slot.height * 0.92f, Align.center);
                }
                addActor(checkMarker);
            }
            // values above 200 are coin amounts, smaller ones index a ball skin
            if(rewards[i]>200)
            {
                // The halo appears only for today and only while today is unclaimed. It is added
                // before the coin image so the coin draws over it, and it turns 30 degrees
                // clockwise each second without end.
                if(game.daysPlayed !=game.lastDayClaim) {
                    if (game.daysPlayed == i) {
                        Actor todayLegend = new Image(new TextureRegion(game.getTexture("shopWindow"), 230, 1422, 331, 331));
                        todayLegend.setSize(slot.getHeight()*0.9f, slot.getHeight()*0.9f);
                        todayLegend.setOrigin(Align.center);
                        todayLegend.setPosition(center.x,center.y,Align.center);
                        todayLegend.setColor(1,1,1,0.8f);
                        todayLegend.addAction(Actions.forever(Actions.rotateBy(-30,1)));
                        addActor(todayLegend);
                    }
                }
                Actor goldBtn = new Image( new TextureRegion(RunnerGame.assetLoader.getTexture("goldpurchase"), goldCounter*128,6,128,135));
                goldBtn.setSize(slot.width*0.8f,slot.width*0.8f);
                goldBtn.setOrigin(Align.center);
                goldBtn.setPosition(center.x,center.y,Align.center);
                addActor(goldBtn);

                GraphLabel lbCurrency = new GraphLabel(RunnerGame.arialBlackFont, ""+rewards[i]);
                lbCurrency.setScale(0.4f);
                lbCurrency.setPosition(slot.x +slot.width /2f,slot.y +slot.height *0.27f,Align.center);
                lbCurrency.setTouchable(Touchable.disabled);
                addActor(lbCurrency);

                GraphLabel lbOne = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("coinOneStr"));
                lbOne.setScale(0.4f);
                lbOne.setPosition(slot.x +slot.width /2f,slot.y +slot.height *0.17f,Align.center);
                lbOne.setTouchable(Touchable.disabled);
                addActor(lbOne);

                goldCounter++;
            }
            else  if(rewards[i]>=0&&rewards[i]<14){
                int row=rewards[i]/8;
                int x= rewards[i]-row*8;
                Actor ballBtn = new Image( new TextureRegion(game.getTexture("ballspresent"), x*128,row*128,128,128));
                ballBtn.setSize(slot.getHeight()*0.6f, slot.getHeight()*0.6f);
                ballBtn.setOrigin(Align.center);
                ballBtn.setPosition(center.x,center.y,Align.center);
                addActor(ballBtn);
            }
        }
        // Slot 6 gets its halo whatever its reward type, unlike slots 0 to 5, where the halo is
        // drawn only on coin days.
        Rectangle slot=daySlots[6];
        Vector2 center = new Vector2(slot.x +slot.width /2f,slot.y +slot.height *0.48f);
        if(game.daysPlayed !=game.lastDayClaim) {
            if (game.daysPlayed == 6) {
                Actor todayLegend = new Image(new TextureRegion(game.getTexture("shopWindow"), 230, 1422, 331, 331));
                todayLegend.setSize(slot.getHeight()*0.9f, slot.getHeight()*0.9f);
                todayLegend.setOrigin(Align.center);
                todayLegend.setPosition(center.x,center.y,Align.center);
                todayLegend.setColor(1,1,1,0.8f);
                todayLegend.addAction(Actions.forever(Actions.rotateBy(-30,1)));
                addActor(todayLegend);
            }
        }
        if(rewards[6]>200)
        {
            if(game.daysPlayed >=6) {
                Actor checkMarker = new Image(new TextureRegion(game.getTexture("DailyRewardMaket"), 291, 673, 48, 31));
                checkMarker.setSize(slot.width * 0.2f, slot.width * 0.17f);
                checkMarker.setPosition(slot.x + slot.width * 0.84f, slot.y + slot.height * 0.94f, Align.center);
                addActor(checkMarker);
            }
            Actor goldBtn = new Image( new TextureRegion(RunnerGame.assetLoader.getTexture("goldpurchase"), goldCounter*128,6,128,135));
            // 0.7 of a slot 1.35 times wider gives about 156 pixels, against about 132 for the
            // small slots.
            goldBtn.setSize(slot.width*0.7f,slot.width*0.7f);
            goldBtn.setOrigin(Align.center);
            goldBtn.setPosition(slot.x +slot.width /2f,slot.y +slot.height *0.48f,Align.center);
            addActor(goldBtn);

            GraphLabel lbCurrency = new GraphLabel(RunnerGame.arialBlackFont, ""+rewards[6]);
            lbCurrency.setScale(0.5f);
            lbCurrency.setPosition(slot.x +slot.width /2f,slot.y +slot.height *0.27f,Align.center);
            lbCurrency.setTouchable(Touchable.disabled);
            addActor(lbCurrency);

            GraphLabel lbOne = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("coinOneStr"));
            lbOne.setScale(0.5f);
            lbOne.setPosition(slot.x +slot.width /2f,slot.y +slot.height *0.2f,Align.center);
            lbOne.setTouchable(Touchable.disabled);
            addActor(lbOne);
        }
    }
    /**
     * Shows a popup over the daily window with the coins just earned and, when goldValue is
     * positive, an ad button labelled with twice that amount. The claim has already added
     * goldValue once, so the ad pays goldValue again: for 500 the label reads +1000 and
     * AdRewardListener adds another 500. The close button removes only this popup.
     */
    void showCoinWindow(int goldValue) {

        Group group = new Group();


        Actor winBack = new Image( new TextureRegion(game.getTexture("take2liveWindow"), 0,0,332,234));
        winBack.setSize(605.63f,426.5f);
        winBack.setPosition(RunnerGame.halfWorldWidth,RunnerGame.worldCenterY+21.325f, Align.center);
        group.addActor(winBack);
        if(goldValue>0) {
            Actor goldFlakeImg = new Image( new TextureRegion(RunnerGame.assetLoader.getTexture("goldpurchase"), 2*128,0,128,128));
            goldFlakeImg.setSize(213.25f,213.25f);
            goldFlakeImg.setOrigin(Align.center);
            goldFlakeImg.setPosition(winBack.getX(Align.center)-20,winBack.getY(Align.center)+34.12f, Align.center);
            group.addActor(goldFlakeImg);

            GraphLabel lbCount = new GraphLabel(RunnerGame.arialBlackFont, ""+goldValue);
            lbCount.setScale(0.9f);
            lbCount.setPosition(goldFlakeImg.getX(Align.right)+20,goldFlakeImg.getY(Align.bottom)+20, Align.bottomRight);
            lbCount.setTouchable(Touchable.disabled);
            group.addActor(lbCount);
        }

        Actor btnClose = new Image( new TextureRegion(game.getTexture("take2liveWindow"), 413,56,91,97));
        btnClose.setSize(121.126f,121.126f);
        btnClose.setOrigin(Align.center);
        btnClose.setPosition(winBack.getX(Align.right)*0.996f,winBack.getY(Align.top)*0.995f, Align.right);
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                group.remove();
                RunnerGame.playSoundByName("changescreen",0.5f);
            }
        });
        group.addActor(btnClose);

        if(goldValue>0) {
            Actor btnDouble = new Image( new TextureRegion(game.getTexture("take2liveWindow"), 334,0,178,53));
            btnDouble.setSize(286.608f,85.3f);
            btnDouble.setPosition(winBack.getX(Align.center),winBack.getY(Align.bottom)+winBack.getHeight()*0.18f, Align.center);
            // The popup group is passed along so the ad callback can close it after paying.
            btnDouble.addListener(new AdRewardListener(this, goldValue, group));
            group.addActor(btnDouble);

            Actor adBtnImg = new Image( new TextureRegion(game.getTexture("take2liveWindow"), 334,56,66,46));
            adBtnImg.setSize(55.445f,42.65f);
            adBtnImg.setPosition(btnDouble.getX(Align.left)+btnDouble.getWidth()*0.05f,btnDouble.getY(Align.center)+btnDouble.getHeight()*0.03f, Align.left);
            adBtnImg.setTouchable(Touchable.disabled);
            group.addActor(adBtnImg);

            GraphLabel lbCount = new GraphLabel(RunnerGame.arialBlackFont, "+"+goldValue*2);
            lbCount.setScale(0.7f);
            lbCount.setPosition(btnDouble.getX(Align.center)+15,btnDouble.getY(Align.center)+btnDouble.getHeight()*0.05f, Align.center);
            lbCount.setTouchable(Touchable.disabled);
            group.addActor(lbCount);
        }
        GraphLabel lbCoin = new GraphLabel(RunnerGame.arialBlackFont, game.getLocalizedString("coinStr"));
        lbCoin.setScale(0.7f);
        lbCoin.setPosition(winBack.getX(Align.center),winBack.getY(Align.top)-46.915f, Align.center);
        group.addActor(lbCoin);
        addActor(group);
    }

    /**
     * Claims today's reward once. It returns without effect when daysPlayed is outside the table
     * or equals lastDayClaim, so repeated taps and late ad callbacks pay nothing more.
     * lastDayClaim is set before anything is paid.
     */
    void claimReward(int multiplier) {
        int day = game.daysPlayed;
        if(day<0||game.lastDayClaim == day||day>=rewards.length)return;
        game.lastDayClaim=day;
        // The check mark uses the small-slot geometry for every day, including the tall day-7
        // slot.
        Rectangle slot = daySlots[day];
        Actor checkMarker = new Image(new TextureRegion(game.getTexture("DailyRewardMaket"), 291, 673, 48, 31));
        checkMarker.setSize(slot.width *0.25f, slot.width *0.20f);
        checkMarker.setPosition(slot.x +slot.width *0.83f,slot.y +slot.height *0.92f, Align.center);
        addActor(checkMarker);

        if( rewards[game.daysPlayed] >200){

            // For example, day index 2 with multiplier 3 adds 3000 × 3 = 9000 coins.
            game.gold+= rewards[game.daysPlayed] *multiplier;

            game.saveGold();
            // Only coin claims notify doneListener; skin claims do not.
            doneListener.clicked(null, 0, 0);
            if(multiplier==1) {
                // Only the plain claim opens the coin popup with its doubling offer; the x3 ad
                // claim does not.
                showCoinWindow(rewards[game.daysPlayed]);
            }
        } else {
            // Skin rewards pass their cell value (12 or 13 in the current table) to
            // resetMaskStars.
            game.resetMaskStars( rewards[game.daysPlayed]);
        }
        // With the current table, a plain claim on day 0 gives take_daily_reward_0, x3 on day 2
        // gives take_daily_reward_2_x3, and day 3 gives take_daily_reward_3_skin.
        String evtKey = "take_daily_reward_"+game.daysPlayed;
        // x3 and skin claims get a suffix; plain coin claims report the bare event key.
        if(multiplier ==3) evtKey+="_x3";else
        if(rewards[game.daysPlayed] <200)
        {
            evtKey+="_skin";
        }
        game.trackEvent("runnerball2",evtKey,evtKey);
        RunnerGame.playSoundByName("checkpoint",0.5f);
        game.saveDailyStats();
    }
}
