/*
 * Shows a centred title and wrapped text over the background and logo, stops any playing music
 * when opened, and offers Forward and Back buttons found by name among the inherited items.
 * selectedIndex (0 for Forward, 1 for Back) drives the buttons' selected flags through
 * updateSelection and update, while syncSelection reads the flags back. Forward runs returnToMenu.
 * Back, selecting index 1, soft-left and clear all run startGame. Both paths discard any existing
 * loader before asking the state manager for the next state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TitleScreen extends GameState {
    private String title = GameMidlet.strings[53];
    private MenuItem forwardButton;
    private MenuItem backButton;
    private int selectedIndex = 1;
    private Vector lines = null;
    private Font font = null;
    private int pendingIndex = 0;

    private int firstIndex = 1;

    /**
     * Declared after firstIndex, so it reads 1 and becomes 2.
     */
    private int optionCount = this.firstIndex + 1;

    /**
     * Music is stopped on every show, but the font and lines are built only on the first show.
     */
    public final void show() {
        if (GameSettings.music != null) {
            GameSettings.music.stop();
        }
        if (this.font == null) {
            this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.lines = GameMidlet.wrapText(GameMidlet.strings[52], this.font, GameSettings.textWidth);
        }
        for (int i = 0; i < super.items.size(); i++) {
            MenuItem item;
            if ((item = (MenuItem) super.items.elementAt(i)).name.compareTo("Forward") == 0) {
                this.forwardButton = item;
                this.forwardButton.highlightColor.red = 255;
                this.forwardButton.highlightColor.green = 255;
                this.forwardButton.highlightColor.blue = 26;
                this.forwardButton.fadeStep = -0.01f;
            } else if (item.name.compareTo("Back") == 0) {
                this.backButton = item;
                this.backButton.highlightColor.red = 255;
                this.backButton.highlightColor.green = 255;
                this.backButton.highlightColor.blue = 26;
                this.backButton.fadeStep = -0.01f;
            }
        }
        updateSelection();
    }

    /**
     * Index 1 marks Back and clears Forward; any other value does the reverse, matching update.
     */
    private void updateSelection() {
        switch (this.selectedIndex) {
            case 1:
                if (this.backButton != null) {
                    this.backButton.selected = true;
                }
                if (this.forwardButton != null) {
                    this.forwardButton.selected = false;
                    return;
                }
                break;
            default:
                if (this.backButton != null) {
                    this.backButton.selected = false;
                }
                if (this.forwardButton != null) {
                    this.forwardButton.selected = true;
                    return;
                }
                break;
        }
    }

    /**
     * Back is checked last, so it wins when both flags are set.
     */
    public final void syncSelection() {
        if (this.forwardButton != null && this.forwardButton.selected) {
            this.selectedIndex = 0;
        }
        if (this.backButton != null && this.backButton.selected) {
            this.selectedIndex = 1;
        }
    }

    @Override
    public final void onItemClicked(MenuItem item, IntPoint point) {
        // Clicks with negative coordinates are ignored, and every item except Forward starts the
        // game.
        if (point.x > -1 && point.y > -1) {
            if (item == this.forwardButton) {
                returnToMenu();
                return;
            }
            startGame();
        }
    }

    /**
     * The new loader is stored in the engine before load() runs and is marked active only after
     * load() returns. The GAME state is then looked up, and the returned object is not used.
     */
    private void startGame() {
        // drop the previous loader first so its memory can be reclaimed
        if (this.engine.loadingScreen != null) {
            this.engine.loadingScreen = null;
            System.gc();
            GameEngine.mapKeyCode(50);
        }
        this.engine.loadingScreen = new AssetLoader(this.engine, GameMidlet.engine.midlet);
        this.engine.loadingScreen.load();
        this.engine.loadingScreen.active = true;
        try {
            this.stateManager.getState(GameIds.GAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void returnToMenu() {
        // Set outside the try block, so the flag stays set even if dropping the loader or the
        // TITLE lookup throws. This path creates no new loader.
        GameSettings.startRequested = true;
        try {
            if (this.engine.loadingScreen != null) {
                this.engine.loadingScreen = null;
                System.gc();
                GameEngine.mapKeyCode(50);
            }
            this.stateManager.getState(GameIds.TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics graphics, float f) {
        super.paint(graphics, f);
        // Reset on every paint, so the flag is false whenever this screen draws, whatever earlier
        // screens set it to.
        RenderState.overlay = false;
        graphics.drawImage(this.engine.backgroundImage, this.engine.backgroundPos.x, this.engine.backgroundPos.y, Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(this.engine.logoImage, this.engine.logoPos.x, this.engine.logoPos.y, Graphics.VCENTER | Graphics.HCENTER);
        // Centred as (176 - width) >> 1, so a 100-pixel title starts at 38; wider titles scroll
        // instead.
        AssetLoader.font.drawText(graphics, this.title, 176 - AssetLoader.font.measureText(this.title) >> 1, 10);
        graphics.setFont(this.font);
        graphics.setColor(255, 200, 36);
        int y = 40;
        if (this.lines == null) {
            return;
        }
        // Lines step down from y 40 by font height plus one pixel, centred on x 88, half the
        // 176-pixel width.
        for (int i = 0; i < this.lines.size(); i++) {
            graphics.drawString((String) this.lines.elementAt(i), 88, y, Graphics.TOP | Graphics.HCENTER);
            y += this.font.getHeight() + 1;
        }
    }

    public final void onKeyPressed(IntPoint point) {
        try {
            this.pressedItem = null;
            this.focusedItem = null;

            // Select and soft-right follow the highlighted button, while soft-left and clear
            // always start the game.
            if (KeyInput.key == Key.KEY_SELECT || KeyInput.key == Key.KEY_SOFT_RIGHT) {
                if (this.selectedIndex == 0) {
                    returnToMenu();
                } else {
                    startGame();
                }
                return;
            }

            if (KeyInput.key == Key.KEY_SOFT_LEFT || KeyInput.key == Key.KEY_CLR) {
                startGame();
                return;
            }

            // Up and down wrap between the two options: down from 1 goes to 0, and up from 0 goes
            // to 1.
            if (KeyInput.key == Key.KEY_DOWN) {
                this.selectedIndex++;
                if (this.selectedIndex >= this.optionCount)
                    this.selectedIndex = 0;
                updateSelection();
                return;
            }

            if (KeyInput.key == Key.KEY_UP) {
                this.selectedIndex--;
                if (this.selectedIndex < 0)
                    this.selectedIndex = this.optionCount - 1;
                updateSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onKeyReleased(IntPoint point) {
    }

    /**
     * Rewrites both flags from selectedIndex every frame, so direct flag changes survive only if
     * syncSelection ran first.
     */
    public final void update(float dt) {
        if (this.forwardButton != null) {
            this.forwardButton.selected = this.selectedIndex == 0;
        }
        if (this.backButton != null) {
            this.backButton.selected = this.selectedIndex == 1;
        }
    }
}
