/*
 * Loads one tower type from an XML resource into a list of per-level TechLevel stats and a sprite,
 * and draws range indicators for towers. The constructor maps the resource path to mID and reads
 * sprite and mirroring attributes from the root element. It then walks the TechLevels children,
 * linking each level to a ProjectileClass from the passed Vector by name. Animation IDs are
 * derived from a tech level index. The static methods share static vertex and colour buffers sized
 * from kRangeIndicatorVertexCount: initRangeIndicatorVertexBuffersWithTower fills them for one
 * tower, renderFieldOfViewWithTower then rewrites their alpha, and the range indicator itself is
 * drawn from a circle image chosen by radius.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Extends EntityClass and sets the inherited mSprite at the end of construction.
 */
public class TowerClass extends EntityClass {

    /**
     * Set from the exact resource path; lightning is 4 and flame 3, and any other path leaves the
     * default 0, the same as gatling.
     */
    public int mID;

    /**
     * 36 * 2 + 2 = 74 vertices; half of that, 37, is used when a tower has no minimum radius.
     */
    public static int kRangeIndicatorVertexCount = (36 * 2) + 2;

    public static int kMaxTechLevels = 3;

    /**
     * Two floats (x, y) per vertex, as offsets from the tower; shared by every tower, so each init
     * call overwrites the previous tower's values.
     */
    public static float gRangeIndicatorVertexPositions[] = new float[kRangeIndicatorVertexCount * 2];
    /**
     * Four ints per vertex, with alpha last; renderFieldOfViewWithTower rewrites only that alpha
     * slot.
     */
    public static int gRangeIndicatorVertexColors[] = new int[kRangeIndicatorVertexCount * 4];
    public static int gRangeIndicatorOutlineVertexColors[] = new int[kRangeIndicatorVertexCount * 4];
    public static int gInvalidRangeIndicatorVertexColors[] = new int[kRangeIndicatorVertexCount * 4];
    public static int gInvalidRangeIndicatorOutlineVertexColors[] = new int[kRangeIndicatorVertexCount * 4];

    /**
     * One TechLevel per child element of TechLevels, in file order.
     */
    Vector mTechLevels = null;

    boolean mHasAttackAnimation;

    /**
     * Stays true unless the root's mirrorHorizontal attribute is exactly "no".
     */
    boolean mMirrorHorizontal = true;

    /**
     * p must hold ProjectileClass entries and is searched by name for each tech level's projectile
     * attribute. Parse and IO errors are printed and construction continues, so a bad file can
     * leave fewer tech levels or a null sprite name.
     */
    public TowerClass(String path, Vector p)
    {
        super();

        KXmlParser parser = null;
        InputStream inputStream = null;

        String spriteName = null;

        if (path.equals("/Towers/tower_gatling.tower")) {
            mID = 0;
        }
        else if (path.equals("/Towers/tower_goo.tower")) {
            mID = 1;
        }
        else if (path.equals("/Towers/tower_missile.tower")) {
            mID = 2;
        }
        else if (path.equals("/Towers/tower_lightning.tower")) {
            mID = 4;
        }
        else if (path.equals("/Towers/tower_flame.tower")) {
            mID = 3;
        }
        else if (path.equals("/Towers/tower_mortar.tower")) {
            mID = 5;
        }


        mTechLevels = new Vector();

        inputStream = getClass().getResourceAsStream(path);
        parser = new KXmlParser();

        try {
            parser.setInput(inputStream, null);
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        try {
            // Moves to the root element; only its attributes are read here.
            parser.nextTag();
            int attribCount = parser.getAttributeCount();

            for (int i = 0; i < attribCount; i++) {
                String attrib = parser.getAttributeName(i);
                String val = parser.getAttributeValue(i);

                if (attrib.compareTo("sprite") == 0) {
                    spriteName = val;
                }
                else if (attrib.compareTo("attackSound") == 0) {

                }
                else if (attrib.compareTo("attackSoundVolume") == 0) {

                }
                else if (attrib.compareTo("mirrorHorizontal") == 0) {
                    if (val.compareTo("no") != 0) {
                        mMirrorHorizontal = true;
                    }
                    else {
                        mMirrorHorizontal = false;
                    }
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        try {
            parser.nextTag();

            // The first child of the root must be TechLevels, otherwise the XmlPullParserException
            // skips all tech levels.
            parser.require(XmlPullParser.START_TAG, null, "TechLevels");


            // Moves onto the first tech level element.
            parser.nextTag();

            while (parser.getName() != "TechLevels") {
                String spawnProjectile = null;
                String projectileAnimationKey = null;

                TechLevel t = new TechLevel();

                int attribCount = parser.getAttributeCount();

                for (int i = 0; i < attribCount; i++) {
                    String attrib = parser.getAttributeName(i);
                    String val = parser.getAttributeValue(i);

                    if (attrib.compareTo("projectile") == 0) {
                        spawnProjectile = val;
                    }
                    else if (attrib.compareTo("fireDisplayTime") == 0) {
                        t.mFireDisplayTime = Float.parseFloat(val);
                    }
                    else if (attrib.compareTo("minDamage") == 0) {
                        t.mMinDamage = Float.parseFloat(val);
                    }
                    else if (attrib.compareTo("maxDamage") == 0) {
                        t.mMaxDamage = Float.parseFloat(val);
                    }
                    else if (attrib.compareTo("turnSpeed") == 0) {
                        t.mTurnSpeed = Float.parseFloat(val);
                    }
                    else if (attrib.compareTo("reloadSpeed") == 0) {
                        t.mReloadSpeed = Float.parseFloat(val);
                    }
                    else if (attrib.compareTo("attackRadius") == 0) {
                        t.mAttackRadius = Float.parseFloat(val);
                        // For example, 90 gives 8100, so a squared distance can be checked against
                        // it without a square root.
                        t.mAttackRadiusSquared = t.mAttackRadius * t.mAttackRadius;
                    }
                    else if (attrib.compareTo("fieldOfView") == 0) {
                        t.mFieldOfView = Float.parseFloat(val);
                    }
                    else if (attrib.compareTo("minAttackRadius") == 0) {
                        t.mMinAttackRadius = Float.parseFloat(val);
                        t.mMinAttackRadiusSquared = t.mMinAttackRadius * t.mMinAttackRadius;
                    }
                    else if (attrib.compareTo("projectileSpawnDelay") == 0) {
                        t.mProjectileSpawnDelay = Float.parseFloat(val);
                    }
                    else if (attrib.compareTo("cost") == 0) {
                        t.mCost = Integer.parseInt(val);
                    }
                    else if (attrib.compareTo("splashDamageModifier") == 0) {
                        t.mSplashDamageModifier = Float.parseFloat(val);
                    }
                    else if (attrib.compareTo("splashDamageRange") == 0) {
                        // Only this distance is scaled by Can.BASE_SIZE_FOR_ART_RESOURCES;
                        // attackRadius and minAttackRadius stay as written.
                        t.mSplashDamageRange = Float.parseFloat(val) * Can.BASE_SIZE_FOR_ART_RESOURCES;
                    }
                    else if (attrib.compareTo("particleSystem") == 0) {
                        String particleSystemKey = val;
                    }
                    else if (attrib.compareTo("particleSystem") == 0) {
                        String particleSystemKey = val;
                    }
                    else if (attrib.compareTo("fireWhenEnemyEnters") == 0) {
                        // "attackRange" sets trigger 1; any other value sets 0.
                        t.mFireTrigger =  (val.compareTo("attackRange") == 0) ? 1 : 0 ;
                    }
                }

                // The first matching name wins; with no match the loop ends without assigning
                // mProjectileClass and damage is not rescaled.
                if (spawnProjectile != null) {
                    for (int i = 0; i < p.size(); i++) {
                        ProjectileClass pClass = (ProjectileClass)p.elementAt(i);

                        if ((pClass != null) && (pClass.mName != null) && (pClass.mName.compareTo(spawnProjectile) == 0)) {
                            t.mProjectileClass = pClass;
                            break;
                        }
                    }
                    // Continuous-damage projectiles: damage is given per second, spread it over frames
                    if ((t.mProjectileClass != null) && (t.mProjectileClass.mType == tProjectileType.kProjectileType_Spray)) {
                        t.mMinDamage /= Can.FPS;
                        t.mMaxDamage /= Can.FPS;
                    }
                }

                mTechLevels.addElement(t);
                t = null;
                // Each tech level element is expected to have no children: this step lands on its
                // end tag, and the next lands on either the next level's start tag or the
                // TechLevels end tag.
                parser.nextTag();

                parser.nextTag();
                int eventType = parser.getEventType();

                // Stops on the closing TechLevels tag.
                if ((parser.getName().compareTo("TechLevels") == 0) && (eventType == XmlPullParser.END_TAG)) {
                    break;
                }
            }
            System.gc();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        try {
            // Reached whatever the parse outcome, since the catches above do not return.
            if (inputStream != null) inputStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Built after parsing from the root's sprite attribute; spriteName is null if the
        // attribute was absent or reading the root failed.
        mSprite = new Sprite(spriteName, "/Towers/");
        // Animation kAttack1 marks a sprite with attack animations. Without it, attacks reuse the
        // idle animation.
        mHasAttackAnimation = mSprite.doesContainAnimationWithID(AnimationController.kAttack1);

        parser = null;

        System.gc();

        // Drops spare capacity once the list is complete.
        mTechLevels.trimToSize();
    }

    /**
     * Attack IDs start at kAttack1 and idle IDs at kIdle1. For example, level 2 gives 15, or 12
     * when there is no attack animation.
     */
    public int getAttackAnimationIdForTechLevel(int level)
    {
        if (!mHasAttackAnimation) {
            return getIdleAnimationIdForTechLevel(level);
        }
        else {
            return AnimationController.kAttack1 + level;
        }
    }

    public int getIdleAnimationIdForTechLevel(int level)
    {
        // Level 0 maps to kIdle1 itself; higher levels follow in sequence.
        return AnimationController.kIdle1 + level;
    }

    /**
     * Reads the tower's current TechLevel and fills the shared buffers; positions are offsets from
     * the tower, scaled by the attack radii.
     */
    public static void initRangeIndicatorVertexBuffersWithTower(Tower t)
    {
        // A minimum radius above .001 needs inner and outer points, all 74 vertices; otherwise 37
        // vertices form a filled disc around a centre point.
        int maxPass = (t.mTechLevel.mMinAttackRadius > .001f) ? kRangeIndicatorVertexCount : (kRangeIndicatorVertexCount / 2);
        float angle = 0f;

        for (int i = 0; i < maxPass; i++) {
            // (74 / 2) - 2 uses integer division: 37 - 2 = 35, so each step is about 10.29
            // degrees.
            float angleDiff = (360f / ((kRangeIndicatorVertexCount / 2) - 2));

            if (t.mTechLevel.mMinAttackRadius < .001f) {
                angle = angleDiff * i;
                // Vertex 0 is the centre; vertices 1 to 36 lie on the attack radius at about 10.3
                // to 370.3 degrees, so the last passes the first.
                if (i == 0) {
                    gRangeIndicatorVertexPositions[0] = 0f;
                    gRangeIndicatorVertexPositions[1] = 0f;
                }
                else {
                    gRangeIndicatorVertexPositions[i * 2] = (float)(Math.cos(Math.toRadians(angle)) * t.mTechLevel.mAttackRadius);
                    gRangeIndicatorVertexPositions[(i * 2) + 1] = (float)(Math.sin(Math.toRadians(angle)) * t.mTechLevel.mAttackRadius);
                }
            }
            else {
                // Each angle is used twice, even i on the outer radius and odd i on the inner, so
                // i = 0..73 covers angles 0 to about 370.3 degrees.
                angle = angleDiff * (i / 2);

                if ((i % 2) == 0) {
                    gRangeIndicatorVertexPositions[i * 2] = (float)(Math.cos(Math.toRadians(angle)) * t.mTechLevel.mAttackRadius);
                    gRangeIndicatorVertexPositions[(i * 2) + 1] = (float)(Math.sin(Math.toRadians(angle)) * t.mTechLevel.mAttackRadius);
                }
                else {
                    gRangeIndicatorVertexPositions[i * 2] = (float)(Math.cos(Math.toRadians(angle)) * t.mTechLevel.mMinAttackRadius);
                    gRangeIndicatorVertexPositions[(i * 2) + 1] = (float)(Math.sin(Math.toRadians(angle)) * t.mTechLevel.mMinAttackRadius);
                }
            }
            // All four colour sets get the same values for every vertex written, with alpha 255;
            // vertices beyond maxPass are left as they were.
            gRangeIndicatorVertexColors[i * 4] = 32;
            gRangeIndicatorVertexColors[(i * 4) + 1] = 160;
            gRangeIndicatorVertexColors[(i * 4) + 2] = 56;
            gRangeIndicatorVertexColors[(i * 4) + 3] = 255;

            gRangeIndicatorOutlineVertexColors[i * 4] = 128;
            gRangeIndicatorOutlineVertexColors[(i * 4) + 1] = 255;
            gRangeIndicatorOutlineVertexColors[(i * 4) + 2] = 128;
            gRangeIndicatorOutlineVertexColors[(i * 4) + 3] = 255;

            gInvalidRangeIndicatorVertexColors[i * 4] = 192;
            gInvalidRangeIndicatorVertexColors[(i * 4) + 1] = 0;
            gInvalidRangeIndicatorVertexColors[(i * 4) + 2] = 0;
            gInvalidRangeIndicatorVertexColors[(i * 4) + 3] = 255;

            gInvalidRangeIndicatorOutlineVertexColors[i * 4] = 255;
            gInvalidRangeIndicatorOutlineVertexColors[(i * 4) + 1] = 92;
            gInvalidRangeIndicatorOutlineVertexColors[(i * 4) + 2] = 92;
            gInvalidRangeIndicatorOutlineVertexColors[(i * 4) + 3] = 255;
        }
    }


    /**
     * This only sets alpha, to 128 * opacity; for example, opacity = 0.5 gives 64. isInvalid false
     * writes the normal colour set, and true writes the invalid set.
     */
    public static void renderFieldOfViewWithTower(Tower t, float opacity, boolean isInvalid)
    {
        // Runs over all 74 vertices, including any that init left untouched when only 37 were
        // filled.
        for (int i = 0; i < kRangeIndicatorVertexCount; i++) {
            if (!isInvalid) {
                gRangeIndicatorVertexColors[(i * 4) + 3] = (int)(128f * opacity);
            }
            else {
                gInvalidRangeIndicatorVertexColors[(i * 4) + 3] = (int)(128f * opacity);
            }
        }
    }

    /**
     * Draws a circle image centred on (x, y); of the radii and scales, only maxAttackRadius and
     * outerZoomScale affect what happens.
     */
    public static void renderRangeIndicatorWithPosition(MapGraphics mapGraphics, float x, float y, float minAttackRadius, float maxAttackRadius, float innerZoomScale, float outerZoomScale, boolean isInvalidLocation)
    {
        // A zero or near-zero outer zoom draws nothing.
        if (outerZoomScale <= .001f) {
            return;
        }

        String fileName = "";
        Image img = null;

        // Exact float match: radii 54, 90 and 109 each have their own image, and any other radius
        // uses the generic circle, for example 100 gives GreenCircle.png.
        if (maxAttackRadius == 54) {
            fileName = (isInvalidLocation) ? "/Towers/RedCircle54.png" : "/Towers/GreenCircle54.png";
        }
        else if (maxAttackRadius == 90) {
            fileName = (isInvalidLocation) ? "/Towers/RedCircle90.png" : "/Towers/GreenCircle90.png";
        }
        else if (maxAttackRadius == 109) {
            fileName = (isInvalidLocation) ? "/Towers/RedCircle109.png" : "/Towers/GreenCircle109.png";
        }
        else    {
            fileName = (isInvalidLocation) ? "/Towers/RedCircle.png" : "/Towers/GreenCircle.png";
        }

        try {
            // The image is loaded on every call; on IOException img stays null and nothing is
            // drawn.
            img = Image.createImage(fileName);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // HCENTER | VCENTER anchors the image centre at the truncated position.
        if (img != null)
            mapGraphics.drawImage(img, (int)x, (int)y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void renderRangeIndicatorWithTower(MapGraphics mapGraphics, Tower t, float zoomScale, boolean isInvalidLocation)
    {
        float minAttackRadius = t.mTechLevel.mMinAttackRadius;
        float maxAttackRadius = t.mTechLevel.mAttackRadius;

        // Fixed zoom scales of 1.0 pass the zero-zoom check, so drawing is always attempted for
        // the tower's current level.
        renderRangeIndicatorWithPosition(mapGraphics, t.mX, t.mY, minAttackRadius, maxAttackRadius, 1.0f, 1.0f, isInvalidLocation);
    }
}
