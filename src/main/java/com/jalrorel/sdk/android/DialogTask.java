/*
 * Shows modal dialogs on the Display, each run on its own thread, and passes the outcome to a
 * callback. The factory methods on a host-bound instance build an Alert or Form with commands,
 * wrap it in a new task with a mode, start it and wait until run has begun. run swaps the screen
 * under LOCK and polls until finish sets finished, then calls the callback and restores the
 * previous screen once this task is on top again. handleEvent turns command presses into the
 * result for each mode. paint, containsPoint and isActive work on a static overlay and marker
 * state.
 */
package com.jalrorel.sdk.android;

import android.widget.CompoundButton;

public final class DialogTask extends Thread implements DialogDispatcher, CommandListener, Stoppable {

    /**
     * Guards current and the screen swaps, and serves as the monitor for the restore wait.
     */
    private static final Object LOCK = new Object();

    /**
     * The task whose screen is shown; each running task keeps the one it replaced, forming a stack
     * that unwinds in order.
     */
    private static DialogTask current = null;

    /**
     * A 10x10 translucent tile created on first paint and shared by all instances.
     */
    private static Image sharedTexture = null;
    private static int frameCounter = 0;
    private static final int[] bounds = {0, 0, 0, 0};
    /**
     * When 0 or more, paint draws a numbered marker inside bounds; finish in mode 5 resets it to
     * -1.
     */
    private static int selectedIndex = -1;

    private static DialogCallback activeCallback = null;
    private static DialogCallback pendingCallback = null;

    private DialogHost context    = null;
    // 1: button dialog, 2: choice dialog, 3: text input dialog; 0 and 5 need no screen
    private int  mode     = 0;
    private Displayable    hooks    = null;
    private Command[] buttons = null;
    private Object data     = null;
    private DialogCallback callback = null;

    /**
     * Volatile because run and finish run on different threads and each polls the other's flag in
     * a loop.
     */
    private volatile boolean  started  = false;
    private volatile boolean finished = false;
    private boolean  redrawPending   = false;

    private Object result = null;

    private int offsetX = 0;
    private int offsetY = 0;
    private boolean visible = false;

    public DialogTask(DialogHost context) {
        this(context, 0, null, null, null, null);
    }

    private DialogTask(DialogHost context, int mode, Displayable hooks, Command[] buttons, Object data,
            DialogCallback callback) {
        super();
        // On null context, or a screen mode without hooks, the fields keep their defaults (mode
        // 0), so run returns at once.
        if (context == null || !(mode == 0 || mode == 5 || hooks != null)) {
            return;
        }

        this.context = context;
        this.mode = mode;

        this.hooks = hooks;
        if (hooks != null) {
            // Routes command presses on the screen to handleEvent.
            this.hooks.setCommandListener(this);
        }

        this.buttons = buttons;

        this.data = data;
        this.callback = callback;
    }

    private Stoppable showDialog(String title, String text,
            NewsAction[] buttons, DialogCallback callback) {
        // A single button becomes the default and gets type 3; with more buttons, none is default.
        return createButtonDialog(title, text, buttons,
                ((buttons != null && buttons.length == 1) ? 0 : -1), null);
    }

    /**
     * Returns once run has set started, not when the dialog closes.
     */
    private void startAndWait() {
        start();
        Thread.yield();
        while (!started) {
            DataUtil.sleep(5);
        }
    }

    /**
     * Dialog with one button per action. The callback receives the index
     * of the pressed button.
     */
    @Override
    public final Stoppable createButtonDialog(String title, String text, NewsAction[] buttons,
            int defaultIndex, DialogCallback callback) {

        Screen dialog;
        Command[]  pushButtons;

        if (buttons != null && buttons.length > 0) {
            Alert alert = new Alert(title, text, null, null);

            pushButtons = new Command[buttons.length];
            for (int i = 0; i < buttons.length; ++i) {
                // The default button gets type 3 and the others type 4. Priority i+1 lets
                // handleEvent recover the index: the third button, i=2, has priority 3 and yields
                // 2.
                final int choice = (i == defaultIndex) ? 3 : 4;
                pushButtons[i] = new Command(buttons[i].label, choice, i + 1);
                alert.addCommand(pushButtons[i]);
            }
            dialog = alert;
        } else {
            // With no buttons the Form has no commands, so the task ends only when finish is
            // called from outside.
            Form form = new Form(title);
            if (text != null) {
                form.append(new StringItem(null, text));
            }
            pushButtons = null;
            dialog = form;
        }

        DialogTask task = new DialogTask(context, 1, dialog,
                pushButtons, null, callback);
        task.startAndWait();
        return task;
    }

    /**
     * Dialog with a choice group. The callback receives the selected index,
     * or the selection flags when no single index is selected.
     */
    @Override
    public final Stoppable createCheckDialog(String title, String text, NewsAction[] checkButtons,
            boolean defaultState,
            NewsAction buttonYes, NewsAction buttonNo, DialogCallback callback) {

        Form dialog = new Form(title);
        if (text != null) {
            dialog.append(new StringItem(null, text));
        }

        ChoiceGroup checkBtns = null;
        if (checkButtons != null && checkButtons.length > 0) {
            checkBtns = new ChoiceGroup(null, 1);

            dialog.append(checkBtns);

            for (int i = 0; i < checkButtons.length; ++i) {
                checkBtns.append(checkButtons[i].label, null);
            }
            // set "true" flag
            if (checkBtns.group.getChildCount() > 0) {
                ((CompoundButton) checkBtns.group.getChildAt(0)).setChecked(true);
            }
            else {
                throw new IndexOutOfBoundsException();
            }
        }

        int numBtns = 0;
        if (buttonYes != null) {
            ++numBtns;
        }
        if (buttonNo  != null) {
            ++numBtns;
        }

        Command[] pushButtons  = null;
        if (numBtns > 0) {
            pushButtons = new Command[numBtns];
        }

        if (pushButtons != null) {
            if (buttonYes != null) {
                // Yes goes first and No last, so with only one of them it lands at index 0. No's
                // type 3 makes handleEvent skip collecting a result.
                pushButtons[0] = new Command(buttonYes.label, 4, 1);
            }
            if (buttonNo  != null) {
                pushButtons[pushButtons.length - 1] = new Command(buttonNo.label, 3, 2);
            }

            for (int i = 0; i < pushButtons.length; ++i) {
                dialog.addCommand(pushButtons[i]);
            }
        }

        DialogTask task = new DialogTask(context, 2, dialog,
                pushButtons, checkBtns, callback);
        task.startAndWait();
        return task;
    }

    /**
     * Dialog with one text field per item. On confirmation the entered texts are
     * checked against the items' allowed symbols and validators, stored in the items
     * and the items are passed to the callback.
     */
    @Override
    public final Stoppable createTextInputDialog(String title, String headline, InputFieldSpec[] items,
        NewsAction buttonYes, NewsAction buttonNo, DialogCallback callback) {
        Form dialog = new Form(title);

        if (items != null && items.length > 0) {
            for (int n = 0; n < items.length; ++n) {
                // A non-editable item and a password item each add one bit to the base constraint
                // mask.
                final int validateMask = 0xc0000
                        | ((items[n].editable) ? 0 : 0x20000)
                        | ((items[n].password) ? 0x10000 : 0);
                TextField tf = new TextField(
                        items[n].label,
                        items[n].text,
                        items[n].maxSize, validateMask
                        );

                tf.setLayout(2049);
                dialog.append(tf);
            }
        }

        int numBtns = 0;
        if (buttonYes != null) {
            ++numBtns;
        }
        if (buttonNo  != null) {
            ++numBtns;
        }

        Command[] pushButtons  = null;
        if (numBtns > 0) {
            pushButtons = new Command[numBtns];
        }

        if (pushButtons != null) {
            if (buttonYes != null) {
                pushButtons[0] = new Command(buttonYes.label, 4, 1);
            }

            if (buttonNo  != null) {
                pushButtons[pushButtons.length - 1] = new Command(buttonNo.label, 3, 2);
            }

            for (int i = 0; i < pushButtons.length; ++i) {
                dialog.addCommand(pushButtons[i]);
            }
        }

        DialogTask task = new DialogTask(context, 3, dialog,
                pushButtons, items, callback);
        task.startAndWait();
        return task;
    }

    @Override
    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public final void paint(Graphics g) {
        if (g != null) {
            if (visible) {
                try {
                    if ( sharedTexture == null) {
                        final int[] premultALPHA = new int[100];
                        for (int kk = 0; kk < premultALPHA.length; ++kk) {
                            premultALPHA[kk] = 0x70 << 24;
                        }

                        sharedTexture = Image.createRGBImage(premultALPHA, 10, 10, true);
                    }

                    // Tiles cover from 0 to offset+1 on each axis; with offsetX 25, tiles start at
                    // x 0, 10 and 20.
                    for (int y = 0; y <= offsetY + 1; y += sharedTexture.getHeight()) {
                        for (int x = 0; x <= offsetX + 1; x += sharedTexture.getWidth()) {
                            g.drawImage(sharedTexture, x, y, 20);
                        }
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if (selectedIndex >= 0) {
                g.setColor(0xff0000);
                // Draws a red filled circle across bounds, with the index centred on it.
                g.fillArc(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1], 0, 360);
                g.setColor(0xBBFFBB);
                g.drawString("" + selectedIndex, bounds[0] + (bounds[2] - bounds[0]) / 2, bounds[1] + (bounds[3] - bounds[1]) / 2, 65);
            }
        }
    }

    @Override
    public final void setVisible(boolean toShow) {
        this.visible = toShow;
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final void handleEvent(Command evButton) {
        try {
            switch (mode) {
            case 1:
                // Undoes the priority i+1 set in createButtonDialog.
                result = new Integer(evButton.getPriority() - 1);
                finish();
                break;
            case 2:
                // A type-3 command closes with a null result.
                if (evButton.getCommandType() != 3) {
                    ChoiceGroup chkFld = (ChoiceGroup) data;
                    if (chkFld != null) {
                        final int selectedNum = chkFld.getSelectedIndex();
                        if (selectedNum >= 0) {
                            result = new Integer(selectedNum);
                        } else {
                            // With no single selection, the result is one flag per option.
                            final boolean[] checks = new boolean[chkFld.group.getChildCount()];
                            chkFld.getSelectedFlags(checks);
                            result = checks;
                        }
                    }
                }
                finish();
                break;
            case 3:
                if (evButton.getCommandType() != 3) {
                    // The first pass only validates, matching TextFields to items in order. Any
                    // error returns without finish, so the dialog stays open and the items stay
                    // unchanged. For example, allowed "0123456789" with input "12a" fails at 'a'.
                    int itemsStored = 0;
                    InputFieldSpec[] items = (InputFieldSpec[]) data;
                    Form dialog = (Form) hooks;
                    if (items != null && items.length > 0 && dialog != null) {
                        final int itemsCount = dialog.size();
                        final int itemsExpected = items.length;
                        for (int i = 0; i < itemsCount && itemsStored < itemsExpected; ++i) {
                            Item c = dialog.get(i);
                            if (c instanceof TextField) {
                                String s = ((TextField) c).getString();
                                InputFieldSpec item = items[itemsStored++];

                                final String ALLOWED_SYMBOLS = item.allowedChars;

                                if (ALLOWED_SYMBOLS != null) {
                                    for (int symbolNumInUserStr = 0; symbolNumInUserStr < s.length(); ++symbolNumInUserStr) {
                                        if (ALLOWED_SYMBOLS.indexOf("" + s.charAt(symbolNumInUserStr)) < 0) {
                                            final String errorMsg = ServerConfig.getText(
                                                    ServerConfig.STR_INVALID_INPUT) + ": "
                                                    + ((item.label == null) ?
                                                                        "" : item.label);
                                            showDialog(ServerConfig.getText(
                                                    ServerConfig.STR_INVALID_INPUT),
                                                    errorMsg,
                                                    new NewsAction[]{new NewsAction(ServerConfig.getText(ServerConfig.STR_OK), null, null, null)}, null);
                                            return;
                                        }
                                    }
                                }

                                if (item.validator != null) {
                                    String error = item.validator.validate(s);
                                    if (error != null) {
                                        // An empty error message keeps the dialog open without
                                        // showing a popup.
                                        if (error.length() > 0) {
                                            String errorPart = " (" + error + ")";
                                            final String errorMsg = ServerConfig.getText(
                                                    ServerConfig.STR_INVALID_INPUT) + ": "
                                                    + ((item.label == null) ?
                                                                        "" : item.label) +
                                            errorPart;
                                            showDialog(ServerConfig.getText(
                                                    ServerConfig.STR_INVALID_INPUT),
                                                    errorMsg,
                                                    new NewsAction[]{new NewsAction(ServerConfig.getText(ServerConfig.STR_OK), null, null, null)}, null);
                                        }
                                        return;
                                    }
                                }
                            }
                        }


                        // The second pass runs only when every field passed, and writes each
                        // entered text into its item.
                        itemsStored = 0;
                        for (int i = 0; i < itemsCount && itemsStored < itemsExpected; ++i) {
                            Item c = dialog.get(i);
                            if (c instanceof TextField) {
                                String s = ((TextField) c).getString();
                                items[itemsStored++].text = s;
                            }
                        }

                        result = items;
                    }
                }

                finish();
                break;
            case 6:
                // Hands back the stored data unchanged.
                result = data;
                finish();
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the dispatcher has something to do.
     * @return
     */
    @Override
    public final boolean isActive() {
        // True while any dialog is current, a marker is selected, or this overlay is visible.
        return current != null || selectedIndex >= 0 || visible;
    }

    /**
     * Returns true if the dispatcher's dialog contains the passed tap.
     * @param x
     * @param y
     * @return
     */
    @Override
    public final boolean containsPoint(int x, int y) {
        boolean isScreenTaped = false;
        try {
            if (selectedIndex >= 0) {
                isScreenTaped = x >= bounds[0] && x <= bounds[1] && y >= bounds[2] && y <= bounds[3];
            } else {
                // Taps are claimed while a dialog is current, unless its mode is 5. If current is
                // null while visible is true, the exception is caught and false is returned.
                if (isActive() && current.mode != 5) {
                    isScreenTaped = true;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return isScreenTaped;
    }

    @Override
    public final void finish() {
        // Mode 0 tasks never set finished; mode 5 also clears the shared marker and callbacks.
        if (mode != 0) {
            finished = true;
        }

        if (mode == 5) {
            selectedIndex = -1;
            activeCallback = null;
            pendingCallback = null;
        }
    }

    @Override
    public final void run() {
        // Stops a second run and tasks built without a screen.
        if (started || mode == 0 || hooks == null) {
            return;
        }

        started = true;

        final Display display = Display.getDisplay();
        final Displayable old;
        final DialogTask prev;
        // Records the previous screen and task, then pushes this one on top.
        synchronized (LOCK) {
            old = Display.getCurrent();
            prev = current;
            display.setCurrent(hooks);
            current = this;

            Thread.yield();
        }

        long interRepaintPause = 20;
        // Polls every 20 ms until finish.
        while (!finished) {
            if (redrawPending) {
                switch (mode) {
                case 1:
                case 2:
                case 3:
                case 6:
                    if (buttons != null) {
                        for (int i = 0; i < buttons.length; ++i) {
                            if (buttons[i] != null && buttons[i].getCommandType() == 3) {
                                if (mode == 1) {
                                    result = new Integer(i);
                                } else {
                                    result = null;
                                }
                                finish();
                            }
                        }
                    }
                    break;
                default:
                    break;
                }

                redrawPending = false;
            }

            DataUtil.sleep(interRepaintPause);
        }

        // The callback runs on this task's thread before the screen is restored.
        if (callback != null) {
            callback.onResult(result);
        }

        // wait until this dialog is on top again before restoring the previous screen
        synchronized (LOCK) {
            // For example, if A opens B and A finishes first, A waits here until B finishes, shows
            // A's screen and sets current back to A. A then restores its own old screen.
            while (current != this) {
                try {
                    LOCK.wait(15); // lets the dialog on top restore meanwhile
                } catch (InterruptedException e) {
                }
            }

            display.setCurrent(old);
            current = prev;
        }
    }
}
