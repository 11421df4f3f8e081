/*
 * Builds one screen from an XML resource and then draws it and handles touches on it. loadFromFile
 * reads the root element's attributes for the background image, center, size, orientation and
 * type. It then walks the Buttons and Overlays sections into mButtonList and mOverlayList. Each
 * frame, renderWithElapsedTime draws the background (except for overlay-type forms), then the
 * buttons, then the visible overlays. Touch handlers turn pixel positions into fractions of the
 * view size and hit-test them against each button's current center and half hit region.
 * mPressedButton, set in touchStart, links the later drag and release events back to the button
 * first pressed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Form {
    /**
     * Buttons in parse order: each parent's children are added before the parent itself, so list
     * order decides both hit-test priority and drawing order.
     */
    Vector mButtonList;
    /**
     * Overlay objects built from the Overlays section, drawn after the buttons.
     */
    Vector mOverlayList;
    String mFormName;
    MapScreen mView;
    UserInterface mUserInterface;
    /**
     * Button currently under the touch that matches the pressed one; cleared when the touch leaves
     * it or ends.
     */
    Button mActiveButton;
    /**
     * Set by touchStart and compared against in touchDrag and touchEnd; touchEnd does not clear
     * it, so the next touchStart resets it.
     */
    Button mPressedButton;
    long mTextureID;
    Image mTextureImage;
    tFormOrientation mFormOrientation;
    tFormType mFormType;
    /**
     * Form center in screen fractions; loadFromFile defaults it to 0.5, 0.5.
     */
    float mCenterX;
    float mCenterY;
    /**
     * Half extents in screen fractions, computed as half of the width and height attributes.
     */
    float mHalfWidth;
    float mHalfHeight;
    /**
     * Scratch bounds rewritten on each hit test; touchDrag compares against them, while touchStart
     * repeats the expressions inline.
     */
    float xMin = 0.0f;
    float xMax = 0.0f;
    float yMin = 0.0f;
    float yMax = 0.0f;

    /**
     * Leaves mFormOrientation and mFormType null; with no type set, renderWithElapsedTime treats
     * the form as non-overlay and draws its background.
     */
    public Form() {
        mView = null;
        mActiveButton = null;
        mFormName = null;
        mUserInterface = null;
        mTextureID = 0;
        mTextureImage = null;

        mButtonList = new Vector();
        mOverlayList = new Vector();
    }

    /**
     * Stores the references but never opens filename; loadFromFile must be called before the form
     * has any buttons, overlays or image.
     */
    public Form(String filename, MapScreen view, UserInterface userInterface, String formName) {
        mView = view;
        mActiveButton = null;
        mFormName = formName;
        mUserInterface = userInterface;
        mTextureID = 0;

        mButtonList = new Vector();
        mOverlayList = new Vector();
    }


    /**
     * The references are stored before loading because loadFromFile reads mView for canvas size
     * and the shared default background. Any exception is printed and swallowed, leaving a partly
     * built form.
     */
    public void initFromFile(String filename, MapScreen view, UserInterface userInterface, String formName) {

        try {
            mView = view;
            mFormName = formName;
            mUserInterface = userInterface;

            loadFromFile(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true in every case, including when parsing or image loading failed part way; errors
     * only go to the stack trace.
     */
    public boolean loadFromFile(String filename) {
        InputStream is = this.getClass().getResourceAsStream(filename);
        KXmlParser parser = new KXmlParser();

        try {
            parser.setInput(is, null);
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }

        // Defaults give a centered, full-screen form: width and height 1.0 become half extents of
        // 0.5 after halving below.
        mCenterX = 0.5f;
        mCenterY = 0.5f;
        mHalfWidth = 1.0f;
        mHalfHeight = 1.0f;
        String imageString = null;
        String header = null;

        int i = 0;
        StringBuffer strBuff = new StringBuffer();
        String str = "";

        try {
            // The first tag is the root element; its name is kept to recognise the matching
            // closing tag in the section loop.
            parser.nextTag();
            header = parser.getName();


            for (i = 0; i < parser.getAttributeCount(); i++) {
                String att = parser.getAttributeName(i);

                if (att.compareTo("image") == 0) {
                    str = parser.getAttributeValue(i);

                    // Only this exact name is used as an absolute resource path; any other name
                    // gets the folder prefix, e.g. "menu.png" becomes "/UserInterface/menu.png".
                    if (str.compareTo("/hom_splash.png") == 0) {
                        strBuff.append(str);
                    } else {
                        strBuff.append("/UserInterface/");
                        strBuff.append(str);
                    }

                    imageString = strBuff.toString();
                    // The buffer is emptied so the overlay loop can reuse it for its own paths.
                    strBuff.delete(0, strBuff.length());

                } else if (att.compareTo("centerx") == 0) {
                    str = parser.getAttributeValue(i);
                    mCenterX = Float.parseFloat(str);
                } else if (att.compareTo("centery") == 0) {
                    str = parser.getAttributeValue(i);
                    mCenterY = Float.parseFloat(str);
                } else if (att.compareTo("width") == 0) {
                    str = parser.getAttributeValue(i);
                    mHalfWidth = Float.parseFloat(str);
                } else if (att.compareTo("height") == 0) {
                    str = parser.getAttributeValue(i);
                    mHalfHeight = Float.parseFloat(str);
                } else if (att.compareTo("orientation") == 0) {
                    str = parser.getAttributeValue(i);

                    // Any value other than "landscape" selects portrait; without the attribute the
                    // field keeps its previous value.
                    if (str.compareTo("landscape") == 0) {
                        mFormOrientation = tFormOrientation.kFormOrientation_Landscape;
                    } else {
                        mFormOrientation = tFormOrientation.kFormOrientation_Portrait;
                    }
                } else if (att.compareTo("type") == 0) {
                    str = parser.getAttributeValue(i);

                    // Unrecognised type strings fall back to background.
                    if (str.compareTo("popup") == 0) {
                        mFormType = tFormType.kFormType_Popup;
                    } else if (str.compareTo("overlay") == 0) {
                        mFormType = tFormType.kFormType_Overlay;
                    } else {
                        mFormType = tFormType.kFormType_Background;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Width and height attributes are full sizes as screen fractions; halving turns them into
        // half extents, e.g. width 0.8 gives mHalfWidth 0.4.
        mHalfWidth *= 0.5f;
        mHalfHeight *= 0.5f;

        Button parentButton = null;

        try {
            // Moves from the root start tag to its first child section.
            parser.nextTag();

            // The loop stops on the root's closing tag or on any END_TAG it lands on. Because of
            // that, after an element other than Buttons or Overlays, the walk ends at the next end
            // tag reached, and later sections are not read.
            while (header.compareTo(parser.getName()) != 0
                    && parser.getEventType() != XmlPullParser.END_TAG) {
                str = parser.getName();

                if (str.compareTo("Buttons") == 0) {
                    // Depth of the section tag; every button element inside it is deeper, so the
                    // loop runs until the section's end tag returns to this depth.
                    int parentLevel = parser.getDepth();

                    parser.nextTag();

                    while (parser.getDepth() > parentLevel) {
                        int currentLevel = parser.getDepth();

                        // Each element directly inside Buttons becomes a parent button with no
                        // parent of its own.
                        parentButton = new Button(mView, parser, null);

                        parser.nextTag();

                        // Start tags nested one level deeper become children linked to
                        // parentButton; their end tags are skipped by the nextTag below.
                        while (parser.getDepth() > currentLevel) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                Button child = new Button(mView, parser, parentButton);

                                mButtonList.addElement(child);
                            }

                            parser.nextTag();
                        }

                        // The parent is appended after its children, so touchStart, which takes
                        // the first hit in list order, prefers a child over an overlapping parent.
                        mButtonList.addElement(parentButton);

                        parser.nextTag();
                    }
                } else if (str.compareTo("Overlays") == 0) {
                    int parentLevel = parser.getDepth();
                    parser.nextTag();

                    while (parser.getDepth() > parentLevel) {

                        // Only start tags create overlays; each overlay's end tag is stepped over
                        // by the nextTag at the bottom of the loop.
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            Overlay overlay = new Overlay();
                            Color color = new Color();

                            // Overlays start opaque white and visible, with zero size so the
                            // image-size fallback below applies unless both width and height are
                            // given.
                            color.setR(255);
                            color.setG(255);
                            color.setB(255);
                            color.setA(255);
                            overlay.mColor = color;

                            overlay.mHalfWidth = 0.0f;
                            overlay.mHalfHeight = 0.0f;
                            // The element's tag name becomes the overlay's name.
                            overlay.mName = parser.getName();
                            overlay.mIsHidden = false;
                            String overlayImagePath = null;

                            for (i = 0; i < parser.getAttributeCount(); i++) {
                                String att = parser.getAttributeName(i);

                                if (att.compareTo("image") == 0) {

                                    // Overlay images always get the folder prefix; there is no
                                    // absolute-path exception here as for the form image.
                                    strBuff.append("/UserInterface/");
                                    strBuff.append(parser.getAttributeValue(i));
                                    overlayImagePath = strBuff.toString();
                                    strBuff.delete(0, strBuff.length());

                                } else if (att.compareTo("centerx") == 0) {
                                    str = parser.getAttributeValue(i);
                                    overlay.mCenterX = Float.parseFloat(str);
                                } else if (att.compareTo("centery") == 0) {
                                    str = parser.getAttributeValue(i);
                                    overlay.mCenterY = Float.parseFloat(str);
                                } else if (att.compareTo("width") == 0) {
                                    str = parser.getAttributeValue(i);
                                    overlay.mHalfWidth = Float.parseFloat(str);
                                } else if (att.compareTo("height") == 0) {
                                    str = parser.getAttributeValue(i);
                                    overlay.mHalfHeight = Float.parseFloat(str);
                                } else if (att.compareTo("isHidden") == 0) {
                                    str = parser.getAttributeValue(i);

                                    // Only the exact value "yes" hides the overlay; anything else
                                    // leaves it shown.
                                    overlay.mIsHidden = str.compareTo("yes") == 0;
                                }

                            }

                            int overlayWidth = 0;
                            int overlayHeight = 0;

                            // If the image is missing or fails to load, the pixel sizes stay 0 and
                            // the fallback below gives zero extents.
                            if (overlayImagePath != null) {
                                try {
                                    overlay.mTextureImage = Image.createImage(overlayImagePath);
                                    overlayWidth = overlay.mTextureImage.getWidth();
                                    overlayHeight = overlay.mTextureImage.getHeight();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // If either dimension is near zero, both are replaced by the image's
                            // size relative to the canvas, e.g. a 120-pixel-wide image on a
                            // 240-pixel canvas gives 0.5, halved below to 0.25.
                            if (overlay.mHalfWidth <= 0.001f || overlay.mHalfHeight <= 0.001f) {
                                overlay.mHalfWidth = (float) overlayWidth / (float) mView.mCanvas.getWidth();
                                overlay.mHalfHeight = (float) overlayHeight / (float) mView.mCanvas.getHeight();
                            }

                            overlay.mHalfWidth *= 0.5f;
                            overlay.mHalfHeight *= 0.5f;

                            mOverlayList.addElement(overlay);
                        }

                        parser.nextTag();
                    }
                }

                parser.nextTag();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stream is closed whether or not parsing succeeded.
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (imageString != null) {
            try {
                // This one name reuses the view's already loaded background image instead of
                // creating a new Image.
                if (imageString.equals("/UserInterface/Default.png")) {
                    mTextureImage = mView.mBackground;
                } else {
                    mTextureImage = Image.createImage(imageString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Requests a collection after the image allocations of loading.
        System.gc();

        return true;
    }


    public void onFormClose() {
    }

    public void onFormOpen() {
    }

    /**
     * Draws the image at its own pixel size, centered on the canvas; mCenterX and the half extents
     * are not used in this drawing.
     */
    public void renderForm(Graphics gl) {
        if (mTextureImage != null) {
            gl.setColor(0, 0, 0);

            int centerX = (int) (0.5 * Fieldrunners.mCanvas.getWidth());
            int centerY = (int) (0.5 * Fieldrunners.mCanvas.getHeight());

            gl.setGrayScale(255);

            gl.drawImage(mTextureImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Buttons draw in list order, so later entries (parents after their children) paint over
     * earlier ones.
     */
    public void renderButtonsWithElapsedTime(Graphics gl, float dt) {
        for (int i = 0; i < mButtonList.size(); i++) {
            ((Button) mButtonList.elementAt(i)).renderWithElapsedTime(gl, dt);
        }
    }

    /**
     * Each visible overlay with an image is centered at its fractional center scaled by the canvas
     * size, e.g. mCenterX 0.25 on a 240-pixel canvas gives x = 60; half extents do not affect
     * drawing.
     */
    public void renderOverlays(Graphics gl) {
        if (mOverlayList.isEmpty() == false) {
            int size = mOverlayList.size();

            for (int i = 0; i < size; i++) {
                Overlay o = (Overlay) mOverlayList.elementAt(i);

                if (o.mIsHidden == false) {
                    if (o.mTextureImage != null) {
                        int centerX = (int) (Fieldrunners.mCanvas.getWidth() * o.mCenterX);
                        int centerY = (int) (Fieldrunners.mCanvas.getHeight() * o.mCenterY);

                        gl.drawImage(o.mTextureImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
    }


    /**
     * Runs a pending sound restart countdown before drawing. The post-decrement means a count of 2
     * plays the title theme on the third frame: the checks see 2, then 1, then 0, and 0 satisfies
     * the test.
     */
    public void renderWithElapsedTime(Graphics gl, float dt) {
        if (Can.SOUNDPLAYER.mNeedSoundRestart) {
            if (Can.SOUNDPLAYER.mNeedSoundRestartCount-- <= 0) {
                Can.SOUNDPLAYER.mNeedSoundRestart = false;
                Can.SOUNDPLAYER.playLoop(SoundPlayer.SOUND_TITLE_THEME);
            }
        }

        // Render the graphical representation of this form
        if (mFormType != tFormType.kFormType_Overlay) {
            // Overlay-type forms skip the background so whatever is beneath them stays visible;
            // buttons and overlays are still drawn.
            renderForm(gl);
        }

        renderButtonsWithElapsedTime(gl, dt);

        renderOverlays(gl);
    }

    /**
     * Finds the first button in list order whose hit region contains the touch and that is shown,
     * enabled and has mTrackTimer of at least 0.999. That button becomes both pressed and active,
     * and is put in the pressed state.
     */
    public void touchStart(Point touch) {
        try {
            CGPoint p = new CGPoint(touch.x, touch.y);
            // Both references are cleared first so a touch on empty space leaves no pressed or
            // active button.
            mPressedButton = null;
            Button b = null;

            // Converts pixels to view fractions, e.g. (120, 80) on a 240 by 320 view becomes (0.5,
            // 0.25), matching the fractional button geometry.
            p.x /= (float) mView.width();
            p.y /= (float) mView.height();

            mActiveButton = null;

            for (int i = 0; i < mButtonList.size(); i++) {
                b = (Button) mButtonList.elementAt(i);

                xMin = b.mCurrentCenterX - b.mHalfHitRegionWidth;
                xMax = b.mCurrentCenterX + b.mHalfHitRegionWidth;
                yMin = b.mCurrentCenterY - b.mHalfHitRegionHeight;
                yMax = b.mCurrentCenterY + b.mHalfHitRegionHeight;

                // Region edges are inclusive: a point exactly on the boundary counts as a hit.
                if (p.x < (b.mCurrentCenterX - b.mHalfHitRegionWidth)
                        || p.x > (b.mCurrentCenterX + b.mHalfHitRegionWidth)
                        || p.y < (b.mCurrentCenterY - b.mHalfHitRegionHeight)
                        || p.y > (b.mCurrentCenterY + b.mHalfHitRegionHeight)) {
                    continue;
                }

                if (b.mIsHidden) {
                    continue;
                }

                if (b.mIsDisabled) {
                    continue;
                }

                if (b.mTrackTimer < 0.999f) {
                    continue;
                }

                mPressedButton = b;
                mActiveButton = b;

                // The toggle flips only when a press selector exists, right after the press hook
                // runs; the pressed state is set either way.
                if (b.mPressSelector != null) {
                    handleButtonPressAction(b, touch);

                    if (b.mIsToggleable) {
                        b.mIsToggled = !b.mIsToggled;
                    }
                }

                b.mState = tButtonState.kButtonState_Pressed;

                // The first active button found is the only one necessary.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First, if the touch has left the active button, it fires the exit hook when the button is
     * still eligible, returns it to the enabled state and clears it. Then, with no active button,
     * it looks for the originally pressed button under the touch; finding it makes that button
     * active again and fires the enter hook. Dragging onto any other button never activates it.
     */
    public void touchDrag(Point touch) {
        try {
            CGPoint p = new CGPoint(touch.x, touch.y);

            p.x /= (float) mView.width();
            p.y /= (float) mView.height();

            // If there was a previous active button, check the
            // button we've entered is the same, emit Exit event (if active)
            if (mActiveButton != null) {
                xMin = mActiveButton.mCurrentCenterX - mActiveButton.mHalfHitRegionWidth;
                xMax = mActiveButton.mCurrentCenterX + mActiveButton.mHalfHitRegionWidth;
                yMin = mActiveButton.mCurrentCenterY - mActiveButton.mHalfHitRegionHeight;
                yMax = mActiveButton.mCurrentCenterY + mActiveButton.mHalfHitRegionHeight;

                // Out of Button == Exit Button Event
                if (p.x < xMin
                        || p.x > xMax
                        || p.y < yMin
                        || p.y > yMax) {
                    // The same shown, enabled and timer checks as in touchStart guard the exit
                    // hook, but the state reset below happens regardless.
                    if (mActiveButton.mIsHidden == false
                            && mActiveButton.mIsDisabled == false
                            && mActiveButton.mTrackTimer >= 0.999f) {
                        if (mActiveButton.mExitSelector != null) {
                            handleButtonExitAction(mActiveButton, touch);
                        }
                    }

                    // Release the currently active button
                    mActiveButton.mState = tButtonState.kButtonState_Enabled;
                    mActiveButton = null;
                }
            }

            // If no other active button and there is a button under our touch,
            // ensure it matches the pressed button, emit Enter event (if active)
            if (mActiveButton == null) {
                for (int i = 0; i < mButtonList.size(); i++) {
                    Button b = (Button) mButtonList.elementAt(i);

                    if (p.x < (b.mCurrentCenterX - b.mHalfHitRegionWidth)
                            || p.x > (b.mCurrentCenterX + b.mHalfHitRegionWidth)
                            || p.y < (b.mCurrentCenterY - b.mHalfHitRegionHeight)
                            || p.y > (b.mCurrentCenterY + b.mHalfHitRegionHeight)) {
                        continue;
                    }

                    if (b.mIsHidden) {
                        continue;
                    }

                    if (b.mIsDisabled) {
                        continue;
                    }

                    if (b.mTrackTimer < 0.999f) {
                        continue;
                    }

                    // Only the button from touchStart can become active again, so sliding off and
                    // back onto it resumes the press.
                    if (b == mPressedButton) {
                        mActiveButton = b;

                        if (b.mEnterSelector != null) {
                            handleButtonEnterAction(mActiveButton, touch);
                        }
                    }

                    if (mActiveButton != null) {
                        mActiveButton.mState = tButtonState.kButtonState_Pressed;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires the release hook only when the lift point is over the pressed button, that button is
     * eligible and it has a release selector. Toggleable buttons then flip again here. Other
     * eligible buttons under the point are reset to the enabled state, and the active button is
     * cleared in every case.
     */
    public void touchEnd(Point touch) {
        try {

            CGPoint p = new CGPoint(touch.x, touch.y);

            p.x /= (float) mView.width();
            p.y /= (float) mView.height();

            // Only if there is a button under the point the user lifted
            // their finger, does the Release event occur (if active)

            for (int i = 0; i < mButtonList.size(); i++) {
                Button b = (Button) mButtonList.elementAt(i);
                if (p.x >= (b.mCurrentCenterX - b.mHalfHitRegionWidth)
                        && p.x <= (b.mCurrentCenterX + b.mHalfHitRegionWidth)
                        && p.y >= (b.mCurrentCenterY - b.mHalfHitRegionHeight)
                        && p.y <= (b.mCurrentCenterY + b.mHalfHitRegionHeight)) {
                    if (b.mIsHidden == false
                            && b.mIsDisabled == false
                            && b.mTrackTimer >= 0.999f) {
                        // Breaking here stops the scan at the release target, so buttons after it
                        // in the list are not reset.
                        if (b.mReleaseSelector != null && b == mPressedButton) {
                            handleButtonReleaseAction(b, touch);

                            // Set the pressed button back to enabled
                            b.mState = tButtonState.kButtonState_Enabled;

                            // Toggle button if it's toggle-able
                            if (b.mIsToggleable) {
                                b.mIsToggled = !b.mIsToggled;
                            }
                            break;
                        }
                        b.mState = tButtonState.kButtonState_Enabled;
                    }
                }
            }

            mActiveButton = null;

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These four hooks do nothing here; touchStart calls the press hook, touchDrag the exit and
     * enter hooks, and touchEnd the release hook, each passing the raw pixel touch point.
     */
    public void handleButtonPressAction(Button pressedButton, Point touchPoint) {
    }

    public void handleButtonExitAction(Button pressedButton, Point touchPoint) {
    }

    public void handleButtonEnterAction(Button pressedButton, Point touchPoint) {
    }

    public void handleButtonReleaseAction(Button pressedButton, Point touchPoint) {
    }

    /**
     * Forwards the frame time to every button in list order.
     */
    public void updateWithElapsedTime(float dt) {
        for (int i = 0; i < mButtonList.size(); i++) {
            ((Button) mButtonList.elementAt(i)).updateWithElapsedTime(dt);
        }
    }
}
