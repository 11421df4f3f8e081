/*
 * Shows a centred title and wrapped help text over the engine's background and logo, with Forward
 * and Back buttons picked by name from the inherited items. selectedIndex (0 for Forward, 1 for
 * Back) drives the selection. Key presses change it, updateSelection and update push it into the
 * buttons' selected flags, and syncSelection reads the flags back into it. Forward opens the
 * previous screen; Back and the soft-left and clear keys open the main menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class HelpScreen extends GameState {
    private String title = GameMidlet.strings[9];
    private MenuItem forwardButton;
    private MenuItem backButton;
    private int selectedIndex = 1;
    private Vector lines;
    private Font font = null;
    private int pendingIndex = 0;

    private int firstIndex = 1;
    /**
     * Initialisers run in declaration order, so this reads firstIndex as 1 and becomes 2. If it
     * were declared above firstIndex, it would read 0.
     */
    private int optionCount = this.firstIndex + 1;

    /**
     * The font and wrapped lines are built only on the first call. The button scan repeats on
     * every show, and a name with no match leaves that button null, which the other methods check
     * for.
     */
    public final void show() {
        if (this.font == null) {
            this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.lines = GameMidlet.wrapText(GameMidlet.strings[51], this.font, GameSettings.textWidth);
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
     * Index 1 marks Back and clears Forward; any other value does the reverse.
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
     * If both flags are set, Back wins because it is checked last.
     */
    public final void syncSelection() {
        if (this.forwardButton != null && this.forwardButton.selected) {
            this.selectedIndex = 0;
        }
        if (this.backButton != null && this.backButton.selected) {
            this.selectedIndex = 1;
        }
    }

    /**
     * Only clicks with non-negative coordinates act, and any item other than Forward leads to the
     * main menu.
     */
    public final void onItemClicked(MenuItem item, IntPoint point) {
        if (point.x > -1 && point.y > -1) {
            if (item == this.forwardButton) {
                goToPrevious();
                return;
            }
            goToMainMenu();
        }
    }

    private void goToMainMenu() {
        try {
            this.stateManager.getState(GameIds.MAIN_MENU).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToPrevious() {
        try {
            GameState state;
            // If no previous state is returned, nothing is shown.
            if ((state = this.stateManager.getState(GameIds.PREVIOUS_SCREEN)) != null) {
                state.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics graphics, float f) {
        super.paint(graphics, f);

        graphics.drawImage(this.engine.backgroundImage, this.engine.backgroundPos.x, this.engine.backgroundPos.y, Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(this.engine.logoImage, this.engine.logoPos.x, this.engine.logoPos.y, Graphics.VCENTER | Graphics.HCENTER);

        // Subtraction binds tighter than the shift, so a 100-pixel title starts at (176 - 100) >>
        // 1 = 38. A title wider than 176 pixels scrolls, and this x is ignored.
        AssetLoader.font.drawText(graphics, this.title, 176 - AssetLoader.font.measureText(this.title) >> 1, 10);

        graphics.setFont(this.font);
        graphics.setColor(255, 200, 36);

        int y = 40;

        if (this.lines == null) {
            return;
        }
        for (int i = 0; i < this.lines.size(); i++) {
            // Each line is centred on x 88, stepping down by font height plus one pixel from y 40.
            graphics.drawString((String) this.lines.elementAt(i), 88, y, Graphics.TOP | Graphics.HCENTER);
            y += this.font.getHeight() + 1;
        }
    }

    public final void onKeyPressed(IntPoint point) {
        try {
            this.pressedItem = null;
            this.focusedItem = null;

            // Select and soft-right act on the highlighted button. Up and down wrap around the two
            // options, so up from 0 goes to 1.
            if (KeyInput.key == Key.KEY_SELECT || KeyInput.key == Key.KEY_SOFT_RIGHT) {
                if (selectedIndex == 0) {
                    goToPrevious();
                } else {
                    goToMainMenu();
                }
                return;
            }

            if (KeyInput.key == Key.KEY_SOFT_LEFT || KeyInput.key == Key.KEY_CLR) {
                goToMainMenu();
                return;
            }

            if (KeyInput.key == Key.KEY_DOWN) {
                this.selectedIndex++;
                if (this.selectedIndex >= this.optionCount) this.selectedIndex = 0;
                updateSelection();
                
            } else if (KeyInput.key == Key.KEY_UP) {
                this.selectedIndex--;
                if (this.selectedIndex < 0) this.selectedIndex = this.optionCount - 1;
                updateSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onKeyReleased(IntPoint point) {
    }

    /**
     * Runs every frame and overwrites both flags from selectedIndex. A change made directly on a
     * button's flag is lost unless syncSelection has already copied it into selectedIndex.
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
