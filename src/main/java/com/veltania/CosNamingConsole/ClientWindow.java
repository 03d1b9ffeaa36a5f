/*
 * Browses and edits a CORBA naming service in a Swing window, with a tree of naming contexts on
 * the left and a table of the current context's bindings on the right. Each window narrows its
 * root reference, wraps it in a BindingModel whose node becomes the tree root, and tracks the
 * current tree node and its BindingInfo. Tree selection changes the current context, while table
 * or tree selection feeds getSelected(), from which updateItemSensitivity() enables the shared
 * actions. The edit actions call bind, unbind, destroy and related naming operations, and when the
 * server sends no callbacks they also report each change to the model themselves. All open windows
 * share a static window list, the cut flag and one clipboard instance, so cut and paste work
 * across windows.
 */
package com.veltania.CosNamingConsole;

import com.veltania.CosNaming.OBNamingContext;
import com.veltania.CosNaming.OBNamingContextHelper;
import com.veltania.CosNaming.OBNamingContextPackage.NcOrObj;
import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;
import com.veltania.CosNamingConsole.GUI.BindingTable;
import com.veltania.CosNamingConsole.GUI.TableRenderer;
import com.veltania.CosNamingConsole.GUI.WindowFactory;
import com.veltania.CosNamingConsole.Util.BindingModel;
import com.veltania.CosNamingConsole.Util.BindingUtil;
import com.veltania.CosNamingConsole.Util.IO;
import com.veltania.Util.AppHelper;
import com.veltania.Util.CORBA.GUI.EnterIORDialog;
import com.veltania.Util.CORBA.GUI.FileChooserFilter;
import com.veltania.Util.CORBA.GUI.IORStatusBar;
import com.veltania.Util.CORBA.GUI.MessageDialog;
import com.veltania.Util.CORBA.Policies;
import com.veltania.Util.Clipboard;
import com.veltania.Util.ClipboardData;
import com.veltania.Util.ClipboardListener;
import com.veltania.Util.GUI.LogWindow;
import com.veltania.Util.MessageLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextOperations;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;

/**
 * The class implements the tree, table, clipboard and mouse listener interfaces itself, so the
 * tree, the table body, the table header and the shared clipboard all report back to this one
 * object.
 */
final class ClientWindow extends JFrame implements TreeSelectionListener, ListSelectionListener, ClipboardListener,
        MouseListener {

    private static final double version = 0.1;

    private static final String pattern = "NamingConsole";

    private static Icon oocIcon_;

    private static Icon upwardsIcon_;

    private static Icon newContextIcon_;

    private static Icon newBindingIcon_;

    private static Icon cutIcon_;

    private static Icon copyIcon_;

    private static Icon pasteIcon_;

    private static Icon deleteIcon_;

    private static Icon listIcon_;

    private static Icon detailsIcon_;

    private static Icon refreshIcon_;

    /**
     * Holds every open window. The constructor appends to it and cleanup() removes from it, and
     * closeWindow() uses its size to decide whether closing means exiting. The constructor and
     * checkForExit() change it under the class object's monitor.
     */
    private static List windows_ = new ArrayList();

    private ORB orb_;

    /**
     * Holds the reference this window was opened with. NewWindowAction passes it to new windows,
     * and SwitchRootAction does not change it, so new windows start from this reference.
     */
    private org.omg.CORBA.Object root_;

    /**
     * Holds the last context that setContext() handed to the table model successfully.
     */
    private NamingContext nc_;

    /**
     * True when the VM version string begins with "1.3". In that case the constructor does not
     * build the two IOR dialogs, and every action that shows one creates a fresh EnterIORDialog
     * first.
     */
    boolean hasBrokenSetVisible_ = System.getProperty("java.vm.version").startsWith("1.3");

    /**
     * Set by setRootContext() when the root narrows to OBNamingContext. It enables the list and
     * details view items and sorting by time.
     */
    private boolean extended_;

    /**
     * True only when the root is extended, its callbacks_active() answers true and updates are not
     * switched off globally. When it is false, newEntry, paste and deleteBindings call
     * context_added, object_removed and the like on the BindingModel themselves.
     */
    private boolean callbacks_;

    /**
     * Shared by all windows and set through setNoUpdates(). setRootContext() reads it when
     * computing callbacks_.
     */
    private static boolean noUpdates_;

    /**
     * Static so that it pairs with the single shared clipboard. CutAction sets it, CopyAction
     * clears it, and PasteAction reads it to choose between moving and copying.
     */
    private static boolean wasCut_;

    private static Cursor defaultCursor_ = Cursor.getDefaultCursor();

    /**
     * Shown during load, save, paste, cleanup, delete and refresh. Each of these sets
     * defaultCursor_ again when it finishes.
     */
    private static Cursor busyCursor_ = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    private MessageLogger logger_;

    private ErrorWindowListener errorWindowListener_;

    /**
     * Created on first use by either Load Context or Save Context As and then shared by both, so
     * the directory last browsed in one is where the other opens.
     */
    private JFileChooser contextFileChooser_;

    private JFileChooser iorFileChooser_;

    private JPopupMenu popupMenu_;

    JComponent toolBar_;

    IORStatusBar statusBar_;

    private JTree tree_;

    BindingTable table_;

    BindingTableModel bindingTableModel_;

    private BindingTreeModel bindingTreeModel_;

    private JLabel tableLabel_;

    /**
     * Holds the tree node whose context the table lists. It is replaced on every added tree
     * selection and by setRootContext(). Its model and path drive newEntry, paste, delete and the
     * table label, so most methods need it to be non-null.
     */
    BindingNode currentNode_;

    /**
     * The user object of currentNode_. Its getContext() is the naming context that new entries,
     * Load Context and Save Context As work on.
     */
    private BindingInfo currentContext_;

    private EnterIORDialog enterRootIORDialog_;

    EnterIORDialog enterGeneralIORDialog_;

    JCheckBoxMenuItem menuItemToolBar_;

    JCheckBoxMenuItem menuItemStatusBar_;

    JCheckBoxMenuItem menuItemErrorWindow_;

    private JRadioButtonMenuItem menuItemList_;

    private JRadioButtonMenuItem menuItemDetails_;

    private AbstractAction upwardsAction_;

    private AbstractAction newContextAction_;

    private AbstractAction newBindingAction_;

    private AbstractAction loadContextAction_;

    private AbstractAction saveContextAsAction_;

    private AbstractAction saveIORAction_;

    private AbstractAction changeIDAction_;

    private AbstractAction changeKindAction_;

    private AbstractAction changeIORAction_;

    private AbstractAction cutAction_;

    private AbstractAction copyAction_;

    private AbstractAction pasteAction_;

    private AbstractAction deleteAction_;

    private AbstractAction linkAction_;

    private AbstractAction unlinkAction_;

    private AbstractAction listAction_;

    private AbstractAction detailsAction_;

    private AbstractAction refreshAction_;

    private AbstractAction pingAction_;

    private AbstractAction cleanupAction_;

    private AbstractAction openAction_;

    private AbstractAction sortByTimeAction_;

    /**
     * The order of steps matters. Actions must exist before the menu bar, pop-up and toolbar that
     * add them. The tree, table, logger, status bar and label must all exist before
     * setRootContext(), which fills them and ends in refresh() and updateItemSensitivity().
     */
    ClientWindow(Point pos, ORB orb, org.omg.CORBA.Object obj) {
        super(AppHelper.getString("TopWindowTitleKey"));
        // The shared list is changed under the class object's monitor, the same lock that
        // checkForExit() holds while it empties the list.
        synchronized (getClass()) {
            windows_.add(this);
        }

        orb_ = orb;
        root_ = obj;
        new Policies(orb);

        // Closing from the title bar does nothing by default. WindowCloseHandler routes the close
        // to closeWindow(), which either asks before exiting or disposes only this window.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseHandler(this));

        // A clipboard change from any window reaches clipboardChanged() here, which recomputes
        // whether Paste can be enabled. cleanup() removes the registration again.
        Clipboard.instance().addClipboardListener(this);

        // The icons are static and loaded at most once per process, and createToolBar() below
        // reads them.
        loadImages();

        createActions();

        setJMenuBar(createMenuBar());

        popupMenu_ = createPopupMenu();

        toolBar_ = createToolBar();

        // The two dialogs are built once and reused. When hasBrokenSetVisible_ is true, these
        // fields stay null until an action creates a dialog just before showing it.
        if (!hasBrokenSetVisible_) {
            enterRootIORDialog_ = new EnterIORDialog(this);
            enterGeneralIORDialog_ = new EnterIORDialog(this);
        }

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        getContentPane().add(BorderLayout.NORTH, toolBar_);
        getContentPane().add(BorderLayout.CENTER, splitPane);

        // The table model starts with no context. setRootContext() later gives it a BindingModel
        // and a context to list.
        bindingTableModel_ = new BindingTableModel(null, new javax.swing.undo.UndoManager(), noUpdates_);

        table_ = new BindingTable(bindingTableModel_);
        // The window listens to row selection to update the status bar and item states, and to
        // mouse events on both the table body and its header, for pop-ups and for sorting.
        table_.getSelectionModel().addListSelectionListener(this);
        table_.getTableHeader().addMouseListener(this);
        table_.addMouseListener(this);

        tree_ = new JTree();
        // The closed-folder icon is also used for leaves, so a context without sub-contexts still
        // looks like a folder. TableRenderer shows context rows with the same icon.
        DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer) tree_.getCellRenderer();
        Icon closedIcon = cellRenderer.getClosedIcon();
        cellRenderer.setLeafIcon(closedIcon);
        TableRenderer.setContextIcon(closedIcon);
        tree_.setShowsRootHandles(true);
        // Single selection means getSelectedNode() sees at most one path, so getSelected() returns
        // exactly one entry whenever the tree has a selection.
        tree_.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree_.getSelectionModel().addTreeSelectionListener(this);
        tree_.addMouseListener(this);
        // Without a transfer handler the tree leaves Ctrl+C/X/V to the Edit menu's items.
        tree_.setTransferHandler(null);

        JScrollPane treePane = new JScrollPane(tree_);
        // Zero minimum sizes on both scroll panes let the split pane divider move fully to either
        // side.
        treePane.setMinimumSize(new Dimension(0, 0));
        treePane.setPreferredSize(new Dimension(300, 400));
        JScrollPane tablePane = new JScrollPane(table_);
        tablePane.setPreferredSize(new Dimension(400, 400));
        tablePane.setMinimumSize(new Dimension(0, 0));

        // This must run before setRootContext(), which logs narrowing failures through logger_.
        logger_ = initErrorWindow();

        JPanel panel = new JPanel(new BorderLayout(), false);
        panel.add(BorderLayout.NORTH, new JLabel(" " + AppHelper.getString("AllContextsKey")));
        panel.add(BorderLayout.CENTER, treePane);
        splitPane.setLeftComponent(panel);

        panel = new JPanel(new BorderLayout(), false);
        tableLabel_ = new JLabel("");
        panel.add(BorderLayout.NORTH, tableLabel_);
        panel.add(BorderLayout.CENTER, tablePane);
        splitPane.setRightComponent(panel);
        statusBar_ = new IORStatusBar();
        getContentPane().add(BorderLayout.SOUTH, statusBar_);

        // Fills the tree and table from the initial reference. Its boolean result is not checked
        // here; SwitchRootAction is where a false result is shown to the user.
        setRootContext(obj);

        pack();
        setLocation(pos);
        show();
    }

    /**
     * Sets the flag for all windows and for BindingModel. An open window uses the new value only
     * when its root context is next set.
     */
    static void setNoUpdates(boolean noUpdates) {
        noUpdates_ = noUpdates;
        BindingModel.setNoUpdates(noUpdates);
    }

    /**
     * Each action keeps this window as its owner. The same instance is placed in the menu bar, the
     * pop-up and the toolbar, so a single setEnabled() call in updateItemSensitivity() changes
     * every control that uses it.
     */
    private void createActions() {
        loadContextAction_ = new LoadContextAction(this);
        saveContextAsAction_ = new SaveContextAsAction(this);
        saveIORAction_ = new SaveIORAction(this);
        changeIDAction_ = new ChangeIDAction(this);
        changeKindAction_ = new ChangeKindAction(this);
        changeIORAction_ = new ChangeIORAction(this);
        cutAction_ = new CutAction(this);
        copyAction_ = new CopyAction(this);
        pasteAction_ = new PasteAction(this);
        deleteAction_ = new DeleteAction(this);
        linkAction_ = new LinkAction(this);
        unlinkAction_ = new UnlinkAction(this);
        listAction_ = new ShowListAction(this);
        detailsAction_ = new ShowDetailsAction(this);
        pingAction_ = new PingAction(this);
        cleanupAction_ = new CleanupAction(this);
        openAction_ = new OpenAction(this);
        sortByTimeAction_ = new SortByTimeAction(this);

        newContextAction_ = new NewContextAction(this);
        newBindingAction_ = new NewBindingAction(this);
        refreshAction_ = new RefreshAction(this);
        upwardsAction_ = new UpwardsAction(this);
    }

    /**
     * Looks up text, mnemonic and accelerator under key + "Key", "MnemKey" and "AccelKey". An
     * accelerator char of 0 means none. Every accelerator uses the toolkit's menu-shortcut
     * modifier except the "Delete" key, which gets no modifier. For example, an accelerator 'X'
     * under "Cut" becomes shortcut+X.
     */
    private JMenuItem createMenuItem(JMenu menu, String key, AbstractAction action) {
        JMenuItem item = menu.add(action);
        item.setText(AppHelper.getString(key + "Key"));
        item.setMnemonic(AppHelper.getChar(key + "MnemKey"));
        char accelChar = AppHelper.getChar(key + "AccelKey");
        if (accelChar != 0) {
            int mask = 0;
            if (!key.equals("Delete")) {
                mask = getToolkit().getMenuShortcutKeyMask();
            }
            item.setAccelerator(KeyStroke.getKeyStroke(accelChar, mask));
        }
        return item;
    }

    /**
     * Pop-up items get text and mnemonic only. Their accelerators stay on the menu bar items that
     * share the same actions.
     */
    private JMenuItem createMenuItem(JPopupMenu menu, String key, AbstractAction action) {
        JMenuItem item = menu.add(action);
        item.setText(AppHelper.getString(key + "Key"));
        item.setMnemonic(AppHelper.getChar(key + "MnemKey"));
        return item;
    }

    /**
     * Builds the File, Edit, View and Tools menus from resource keys. The three View check boxes
     * act directly on the toolbar, the status bar and the shared error window. The list and
     * details radio items are in no ButtonGroup, so the two view actions set both of them by hand.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu menu;
        JMenu submenu;

        menu = new JMenu(AppHelper.getString("FileMenuKey"), true);
        menu.setMnemonic(AppHelper.getChar("FileMenuAccelKey"));
        menuBar.add(menu);
        createMenuItem(menu, "NewWindow", new NewWindowAction(this));
        menu.addSeparator();
        createMenuItem(menu, "SwitchRoot", new SwitchRootAction(this));
        menu.addSeparator();
        createMenuItem(menu, "LoadContext", loadContextAction_);
        createMenuItem(menu, "SaveContextAs", saveContextAsAction_);
        createMenuItem(menu, "SaveIOR", saveIORAction_);
        menu.addSeparator();
        createMenuItem(menu, "CloseWindow", new CloseWindowAction(this));
        createMenuItem(menu, "Exit", new ExitAction(this));

        menu = new JMenu(AppHelper.getString("EditMenuKey"), true);
        menu.setMnemonic('E');
        menuBar.add(menu);
        createMenuItem(menu, "NewContext", newContextAction_);
        createMenuItem(menu, "NewBinding", newBindingAction_);
        createMenuItem(menu, "Delete", deleteAction_);
        createMenuItem(menu, "Link", linkAction_);
        createMenuItem(menu, "Unlink", unlinkAction_);
        menu.addSeparator();
        createMenuItem(menu, "Cut", cutAction_);
        createMenuItem(menu, "Copy", copyAction_);
        createMenuItem(menu, "Paste", pasteAction_);
        menu.addSeparator();
        createMenuItem(menu, "ChangeId", changeIDAction_);
        createMenuItem(menu, "ChangeKind", changeKindAction_);
        createMenuItem(menu, "ChangeIOR", changeIORAction_);
        menu.addSeparator();
        createMenuItem(menu, "SelectAll", new SelectAllAction(this));
        createMenuItem(menu, "InvertSelection", new InvertAction(this));

        menu = new JMenu(AppHelper.getString("ViewMenuKey"), true);
        menu.setMnemonic('V');
        menuBar.add(menu);
        menuItemToolBar_ = new JCheckBoxMenuItem(AppHelper.getString("ToggleToolBarKey"), true);
        menuItemToolBar_.setMnemonic(AppHelper.getChar("ToggleToolBarAccelKey"));
        menuItemToolBar_.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // validate() lays out the content pane again, so the split pane takes or gives
                // back the toolbar's space.
                toolBar_.setVisible(menuItemToolBar_.getState());
                validate();
            }
        });
        menu.add(menuItemToolBar_);
        menuItemStatusBar_ = new JCheckBoxMenuItem(AppHelper.getString("ToggleStatusBarKey"), true);
        menuItemStatusBar_.setMnemonic(AppHelper.getChar("ToggleStatusBarAccelKey"));
        menuItemStatusBar_.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The status bar is hidden or shown the same way, with a new layout so the centre
                // area resizes.
                statusBar_.setVisible(menuItemStatusBar_.getState());
                validate();
            }
        });
        menu.add(menuItemStatusBar_);
        menuItemErrorWindow_ = new JCheckBoxMenuItem(AppHelper.getString("ToggleErrorWindowKey"), false);
        menuItemErrorWindow_.setMnemonic(AppHelper.getChar("ToggleErrorWindowAccelKey"));
        menuItemErrorWindow_.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The error window is one shared instance for all windows. On VMs flagged by
                // hasBrokenSetVisible_, its frame state is also set, restoring it when checked and
                // iconifying it when unchecked.
                WindowFactory.getErrorWindowInstance().setVisible(menuItemErrorWindow_.getState());
                if (hasBrokenSetVisible_) {
                    WindowFactory.getErrorWindowInstance().setState(menuItemErrorWindow_.getState() ? Frame.NORMAL
                            : Frame.ICONIFIED);
                }
            }
        });
        menu.add(menuItemErrorWindow_);
        menu.addSeparator();
        menuItemList_ = new JRadioButtonMenuItem(AppHelper.getString("ShowListKey"));
        menuItemList_.setSelected(true);
        menuItemList_.setMnemonic(AppHelper.getChar("ShowListAccelKey"));
        menuItemList_.addActionListener(listAction_);
        menu.add(menuItemList_);
        menuItemDetails_ = new JRadioButtonMenuItem(AppHelper.getString("ShowDetailsKey"));
        menuItemDetails_.setMnemonic(AppHelper.getChar("ShowDetailsAccelKey"));
        menuItemDetails_.addActionListener(detailsAction_);
        menu.add(menuItemDetails_);
        menu.addSeparator();
        // Sort by time uses the stored action so that setRootContext() can disable it for
        // non-extended contexts. The other two sort actions are created here and are never
        // disabled.
        submenu = new JMenu(AppHelper.getString("SortMenuKey"));
        submenu.setMnemonic(AppHelper.getChar("SortMenuAccelKey"));
        menu.add(submenu);
        createMenuItem(submenu, "SortById", new SortByIdAction(this));
        createMenuItem(submenu, "SortByKind", new SortByKindAction(this));
        createMenuItem(submenu, "SortByTime", sortByTimeAction_);

        menu = new JMenu(AppHelper.getString("ToolsMenuKey"), true);
        menu.setMnemonic(AppHelper.getChar("ToolsMenuAccelKey"));
        menuBar.add(menu);
        createMenuItem(menu, "Ping", pingAction_);
        createMenuItem(menu, "Cleanup", cleanupAction_);

        return menuBar;
    }

    /**
     * mousePressed() shows this menu over both the tree and the table body. Its items share their
     * actions with the menu bar, so updateItemSensitivity() enables them as well.
     */
    private JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();

        createMenuItem(menu, "Open", openAction_);
        menu.addSeparator();
        createMenuItem(menu, "Cut", cutAction_);
        createMenuItem(menu, "Copy", copyAction_);
        createMenuItem(menu, "Paste", pasteAction_);
        menu.addSeparator();
        createMenuItem(menu, "ChangeId", changeIDAction_);
        createMenuItem(menu, "ChangeKind", changeKindAction_);
        createMenuItem(menu, "ChangeIOR", changeIORAction_);
        menu.addSeparator();
        createMenuItem(menu, "Delete", deleteAction_);
        createMenuItem(menu, "Unlink", unlinkAction_);
        menu.addSeparator();
        createMenuItem(menu, "SaveIOR", saveIORAction_);

        return menu;
    }

    /**
     * The buttons reuse the menu actions, so their enabled state follows updateItemSensitivity().
     * Each icon comes from the static fields and is null when its resource was not found.
     */
    private JComponent createToolBar() {
        JButton button;

        Insets margin = new Insets(2, 2, 2, 2);
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        button = bar.add(upwardsAction_);
        button.setToolTipText(AppHelper.getString("ToolbarUpKey"));
        button.setIcon(upwardsIcon_);
        button.setMargin(margin);

        bar.addSeparator();
        button = bar.add(newContextAction_);
        button.setToolTipText(AppHelper.getString("NewContextKey"));
        button.setIcon(newContextIcon_);
        button.setMargin(margin);
        button = bar.add(newBindingAction_);
        button.setToolTipText(AppHelper.getString("NewBindingKey"));
        button.setIcon(newBindingIcon_);
        button.setMargin(margin);

        bar.addSeparator();
        button = bar.add(cutAction_);
        button.setToolTipText(AppHelper.getString("ToolbarCutKey"));
        button.setIcon(cutIcon_);
        button.setMargin(margin);
        button = bar.add(copyAction_);
        button.setToolTipText(AppHelper.getString("ToolbarCopyKey"));
        button.setIcon(copyIcon_);
        button.setMargin(margin);
        button = bar.add(pasteAction_);
        button.setToolTipText(AppHelper.getString("ToolbarPasteKey"));
        button.setIcon(pasteIcon_);
        button.setMargin(margin);

        bar.addSeparator();
        button = bar.add(deleteAction_);
        button.setToolTipText(AppHelper.getString("ToolbarDeleteKey"));
        button.setIcon(deleteIcon_);
        button.setMargin(margin);

        bar.addSeparator();
        button = bar.add(listAction_);
        button.setToolTipText(AppHelper.getString("ToolbarShowListKey"));
        button.setIcon(listIcon_);
        button.setMargin(margin);
        button = bar.add(detailsAction_);
        button.setToolTipText(AppHelper.getString("ToolbarShowDetailsKey"));
        button.setIcon(detailsIcon_);
        button.setMargin(margin);

        bar.addSeparator();
        button = bar.add(refreshAction_);
        button.setToolTipText(AppHelper.getString("ToolbarRefreshKey"));
        button.setIcon(refreshIcon_);
        button.setMargin(margin);

        return bar;
    }

    /**
     * All icons are assigned together in one pass, so a null first icon alone shows that none have
     * been loaded yet.
     */
    private void loadImages() {
        // Load the images if they haven't already been loaded.
        if (oocIcon_ == null) {
            oocIcon_ = getImageResource("ooc.gif");
            upwardsIcon_ = getImageResource("levelup.gif");
            newContextIcon_ = getImageResource("newContext.gif");
            newBindingIcon_ = getImageResource("newBinding.gif");
            cutIcon_ = getImageResource("cut.gif");
            copyIcon_ = getImageResource("copy.gif");
            pasteIcon_ = getImageResource("paste.gif");
            deleteIcon_ = getImageResource("delete.gif");
            listIcon_ = getImageResource("simple.gif");
            detailsIcon_ = getImageResource("details.gif");
            refreshIcon_ = getImageResource("refresh.gif");
        }
    }

    /**
     * Resolves the name relative to this class's package under "images/". It returns null, not an
     * exception, when the resource is missing.
     */
    private Icon getImageResource(String filename) {
        ImageIcon icon = null;
        URL url = getClass().getResource("images/" + filename);
        if (url != null) {
            icon = new ImageIcon(url);
        }

        return icon;
    }

    /**
     * Listens to the shared error window so that closing it unchecks this window's menu item. The
     * listener is kept in a field so that cleanup() can remove it from the error window.
     */
    private MessageLogger initErrorWindow() {
        LogWindow window = WindowFactory.getErrorWindowInstance();
        errorWindowListener_ = new ErrorWindowListener(this);
        window.addWindowListener(errorWindowListener_);
        return window.getLogger();
    }

    /**
     * Recomputes every action's enabled state from the current selection: either the single tree
     * node, which may be the root, or the table rows. It reads currentNode_, so it needs
     * setRootContext() to have succeeded. For example, two table rows give count 2, which turns on
     * Delete, Unlink, Cut, Copy, Ping and Cleanup and leaves Open, Save IOR, Change ID, Change
     * Kind, Change IOR, Link and Paste off.
     */
    final void updateItemSensitivity() {
        boolean isRoot = currentNode_.isRoot();
        boolean isTreeSelected = !tree_.isSelectionEmpty();
        boolean isRootSelected = isTreeSelected && isRoot;
        BindingInfo[] selected = getSelected();
        int count = selected.length;
        boolean any = count != 0;
        // A non-null getContext() marks a single selected context binding, which is the only case
        // where Open, Load, Save, Link and Paste have a target.
        boolean isContext = count == 1 && selected[0].getContext() != null;

        openAction_.setEnabled(any && isContext);
        loadContextAction_.setEnabled(any && isContext);
        saveContextAsAction_.setEnabled(any && isContext);
        saveIORAction_.setEnabled(count == 1);
        // Changing the ID or kind edits a table cell, so these need exactly one table row and an
        // empty tree selection.
        changeIDAction_.setEnabled(count == 1 && !isTreeSelected);
        changeKindAction_.setEnabled(count == 1 && !isTreeSelected);
        changeIORAction_.setEnabled(count == 1 && !isRootSelected && !isContext);
        // When the root itself is selected in the tree, Delete, Unlink, Cut, Copy and Cleanup are
        // disabled.
        deleteAction_.setEnabled(any && !isRootSelected);
        linkAction_.setEnabled(count == 1 && any && isContext);
        unlinkAction_.setEnabled(any && !isRootSelected);
        cutAction_.setEnabled(any && !isRootSelected);
        copyAction_.setEnabled(any && !isRootSelected);
        pingAction_.setEnabled(any);
        cleanupAction_.setEnabled(any && !isRootSelected);
        upwardsAction_.setEnabled(!isRoot);
        // Paste needs data on the shared clipboard and one selected context to paste into, because
        // PasteAction binds into getSelected()[0].getContext().
        pasteAction_.setEnabled((Clipboard.instance().getData() != null) && isContext);
    }

    /**
     * Returns the node currently selected in the tree.
     *
     * @return the selected node, or <code>null</code> if the selection is
     *     empty.
     */
    private BindingNode getSelectedNode() {
        BindingNode node = null;
        TreePath selectionPath = tree_.getSelectionPath();
        if (selectionPath != null) {
            node = (BindingNode) selectionPath.getLastPathComponent();
        }
        return node;
    }

    /**
     * Returns the information on all items that are currently selected
     * (in either the tree or the table).
     *
     * @return the BindingInfos of the selected items,
     *     or an empty array if the selection is empty.
     */
    private BindingInfo[] getSelected() {
        // The tree takes priority. Any tree selection gives a one-element array from that node,
        // and the table rows are read only when the tree selection is empty. The selection
        // listeners clear one view when the other gets a selection, so both are rarely active at
        // once.
        BindingNode node = getSelectedNode();
        BindingInfo[] infos;
        if (node == null) {
            int[] selectedRows = table_.getSelectedRows();
            infos = new BindingInfo[selectedRows.length];
            for (int i = 0; i < selectedRows.length; i++) {
                // With column -1, the model's result is cast to BindingInfo, meaning the whole
                // binding for that row rather than one column's value.
                infos[i] = (BindingInfo) bindingTableModel_.getValueAt(selectedRows[i], -1);
            }
        } else {
            infos = new BindingInfo[1];
            infos[0] = (BindingInfo) node.getUserObject();
        }
        return infos;
    }

    /**
     * Handles the frame's close request, which the constructor's DO_NOTHING_ON_CLOSE otherwise
     * ignores.
     */
    static class WindowCloseHandler extends WindowAdapter {
        private final ClientWindow owner;

        WindowCloseHandler(ClientWindow owner) {
            this.owner = owner;
        }

        public void windowClosing(WindowEvent e) {
            owner.closeWindow();
        }
    }

    /**
     * Keeps the View menu check box in step when the error window is closed from its own title
     * bar.
     */
    static class ErrorWindowListener extends WindowAdapter {
        private final ClientWindow owner;

        ErrorWindowListener(ClientWindow owner) {
            this.owner = owner;
        }

        public void windowClosing(WindowEvent e) {
            owner.menuItemErrorWindow_.setState(false);
        }
    }

    static class NewWindowAction extends AbstractAction {
        private final ClientWindow owner;

        NewWindowAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // The new window opens 20 pixels right and down of this one, with the same ORB and
            // this window's original root reference.
            Point location = owner.getLocation();
            location.x += 20;
            location.y += 20;
            new ClientWindow(location, owner.orb_, owner.root_);
        }
    }

    static class NewContextAction extends AbstractAction {
        private final ClientWindow owner;

        NewContextAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Passing null for both the context and the object makes newEntry() ask the server for
            // a fresh context with bind_new_context().
            owner.newEntry(BindingType.ncontext, null, null);
        }
    }

    static class NewBindingAction extends AbstractAction {
        private final ClientWindow owner;

        NewBindingAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            if (owner.hasBrokenSetVisible_) {
                owner.enterGeneralIORDialog_ = new EnterIORDialog(owner);
            }

            // getResult() is read after setVisible(true) returns. Only a true result leads to a
            // new object binding.
            owner.enterGeneralIORDialog_.setVisible(true);
            if (owner.enterGeneralIORDialog_.getResult()) {
                owner.newEntry(BindingType.nobject, null, owner.enterGeneralIORDialog_.getObject());
            }
        }
    }

    static class DeleteAction extends AbstractAction {
        private final ClientWindow owner;

        DeleteAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Delete passes true, so context bindings are destroyed as well as unbound.
            // UnlinkAction passes false and removes only the name.
            owner.deleteBindings(owner.getSelected(), true);
        }
    }

    static class UnlinkAction extends AbstractAction {
        private final ClientWindow owner;

        UnlinkAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.deleteBindings(owner.getSelected(), false);
        }
    }

    static class SwitchRootAction extends AbstractAction {
        private final ClientWindow owner;

        SwitchRootAction(ClientWindow owner) {
            this.owner = owner;
        }

        /**
         * On success, setRootContext() destroys the previous tree and this window browses the new
         * root. A null object means nothing was entered, and the window is left unchanged.
         */
        public void actionPerformed(ActionEvent e) {
            // Create a new dialog every time, otherwise the setVisible()
            // call will return immediately (on JDK 1.3)
            if (owner.hasBrokenSetVisible_) {
                owner.enterRootIORDialog_ = new EnterIORDialog(owner);
            }

            // Now show the dialog
            owner.enterRootIORDialog_.setVisible(true);

            // Get the IOR that was entered
            org.omg.CORBA.Object obj = owner.enterRootIORDialog_.getObject();

            // Handle an illegal IOR
            if ((obj != null) && (!owner.setRootContext(obj))) {
                MessageDialog.showError(owner, AppHelper.getString("SwitchErrorKey"));
            }
        }
    }

    /**
     * Binds a new context or object in the current context under the first free generated name:
     * "NewContext" or "NewObject" alone, then with 1, 2 and so on appended. The kind is always
     * empty. Each AlreadyBound tries the next suffix, while any other failure is logged and ends
     * the loop. For example, if NewContext and NewContext1 exist, two AlreadyBound exceptions lead
     * to NewContext2.
     */
    final void newEntry(BindingType type, NamingContext nc, org.omg.CORBA.Object obj) {
        // The model comes from the current tree node. It is told of the change directly when the
        // server sends no callbacks.
        BindingModel model = currentNode_.getModel();
        NamingContext context = currentContext_.getContext();

        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            String name = (type == BindingType.ncontext ? "NewContext" : "NewObject") + (i == 0 ? "" : String.valueOf(i));

            NameComponent[] bindingName = new NameComponent[1];
            bindingName[0] = new NameComponent(name, "");

            try {
                if (type == BindingType.ncontext) {
                    NamingContext child;
                    // A given context nc is bound under the new name. With null, the server
                    // creates and binds a fresh context.
                    if (nc != null) {
                        context.bind_context(bindingName, nc);
                        child = nc;
                    } else {
                        child = context.bind_new_context(bindingName);
                    }

                    if (!callbacks_) {
                        model.context_added(context, child, bindingName[0]);
                    }
                } else {
                    context.bind(bindingName, obj);

                    if (!callbacks_) {
                        model.object_added(context, obj, bindingName[0]);
                    }
                }

                break;
            } catch (AlreadyBound ex) {
                // Try for another name
                continue;
            } catch (UserException ex) {
                logger_.printException(ex);
                break;
            } catch (SystemException ex) {
                logger_.printException(ex);
                break;
            }
        }

        // The status bar is updated from whatever is still selected. The new entry itself is not
        // selected here.
        BindingInfo[] selected = getSelected();
        if (selected.length == 1) {
            statusBar_.displayIOR(selected[0].getObject());
        } else {
            statusBar_.clear();
        }
    }

    /**
     * Binds an object, entered by its IOR, under a new name in the current
     * context. A naming context is bound as a context; otherwise a further
     * IOR is asked for and bound as a plain object.
     */
    static class LinkAction extends AbstractAction {
        private final ClientWindow owner;

        LinkAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Create a new GUI for every time, otherwise the show() function
            // call will return immediately (on JDK 1.3)
            if (owner.hasBrokenSetVisible_) {
                owner.enterGeneralIORDialog_ = new EnterIORDialog(owner);
            }

            // Now show the dialog
            owner.enterGeneralIORDialog_.setVisible(true);
            org.omg.CORBA.Object obj = owner.enterGeneralIORDialog_.getObject();

            if (obj != null) {
                // The selected binding supplies only the name used in the NotFound thrown below.
                // The new entry is bound into the current context through newEntry().
                BindingInfo info = owner.getSelected()[0];
                ExtendedBinding binding = info.getBinding();

                try {
                    // _is_a is a remote call that asks the object whether it supports the
                    // NamingContext repository id. A SystemException from it is caught and logged
                    // at the end.
                    if (obj._is_a(NamingContextHelper.id())) {
                        NamingContext nc = null;
                        try {
                            nc = NamingContextHelper.narrow(obj);
                        } catch (BAD_PARAM ex) {
                        }

                        // A reference that claims the interface but cannot be narrowed is turned
                        // into a NotFound with reason not_object, which the UserException handler
                        // below logs.
                        if (nc == null) {
                            throw new NotFound(NotFoundReason.not_object, binding.binding_name);
                        }

                        owner.newEntry(BindingType.ncontext, nc, obj);
                    } else {
                        // A fresh dialog replaces the shared one here whatever
                        // hasBrokenSetVisible_ says. The first reference is not bound in this
                        // branch.
                        owner.enterGeneralIORDialog_ = new EnterIORDialog(owner);
                        owner.enterGeneralIORDialog_.setVisible(true);
                        if (owner.enterGeneralIORDialog_.getResult()) {
                            owner.newEntry(BindingType.nobject, null, owner.enterGeneralIORDialog_.getObject());
                        }
                    }
                } catch (SystemException ex) {
                    owner.logger_.printException(ex);
                } catch (UserException ex) {
                    owner.logger_.printException(ex);
                }
            }
        }
    }

    static class RefreshAction extends AbstractAction {
        private final ClientWindow owner;

        RefreshAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.refresh();
        }
    }

    static class ShowListAction extends AbstractAction {
        private final ClientWindow owner;

        ShowListAction(ClientWindow owner) {
            this.owner = owner;
        }

        /**
         * Both radio items are set by hand, then the table model switches its column set, and
         * sizeColumnsToFit(-1) spreads the widths over all columns of the new layout.
         */
        public void actionPerformed(ActionEvent e) {
            owner.menuItemList_.setSelected(true);
            owner.menuItemDetails_.setSelected(false);
            owner.bindingTableModel_.showDetails(false);
            owner.table_.sizeColumnsToFit(-1);
        }
    }

    static class ShowDetailsAction extends AbstractAction {
        private final ClientWindow owner;

        ShowDetailsAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.menuItemList_.setSelected(false);
            owner.menuItemDetails_.setSelected(true);
            owner.bindingTableModel_.showDetails(true);
            owner.table_.sizeColumnsToFit(-1);
        }
    }

    static class SortByIdAction extends AbstractAction {
        private final ClientWindow owner;

        SortByIdAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Each sort action clears the selection after sorting, because selected row indexes
            // would point at other bindings once the rows move.
            owner.bindingTableModel_.setSortingMode(0);
            owner.table_.clearSelection();
        }
    }

    static class SortByKindAction extends AbstractAction {
        private final ClientWindow owner;

        SortByKindAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.bindingTableModel_.setSortingMode(1);
            owner.table_.clearSelection();
        }
    }

    static class SortByTimeAction extends AbstractAction {
        private final ClientWindow owner;

        SortByTimeAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.bindingTableModel_.setSortingMode(2);
            owner.table_.clearSelection();
        }
    }

    static class CloseWindowAction extends AbstractAction {
        private final ClientWindow owner;

        CloseWindowAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.closeWindow();
        }
    }

    static class ExitAction extends AbstractAction {
        private final ClientWindow owner;

        ExitAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.checkForExit();
        }
    }

    static class LoadContextAction extends AbstractAction {
        private final ClientWindow owner;

        LoadContextAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Load also makes the .ctx filter the active one. Save Context As, if it creates the
            // chooser first, only adds the filter.
            if (owner.contextFileChooser_ == null) {
                FileChooserFilter filter = new FileChooserFilter("Naming Contexts (*.ctx)", "ctx");

                owner.contextFileChooser_ = new JFileChooser();
                owner.contextFileChooser_.addChoosableFileFilter(filter);
                owner.contextFileChooser_.setFileFilter(filter);
            }

            owner.contextFileChooser_.setDialogTitle(AppHelper.getString("LoadContextTitleKey"));
            if (owner.contextFileChooser_.showDialog(owner, "OK") == JFileChooser.APPROVE_OPTION) {
                File file = owner.contextFileChooser_.getSelectedFile();
                // The file's bindings are loaded into the current context, not into a selected
                // one.
                NamingContext context = owner.currentContext_.getContext();

                owner.setCursor(busyCursor_);

                try {
                    // The table is shown again only when IO.load returns true. An exception leads
                    // to an error dialog naming the file instead.
                    if (IO.load(owner.orb_, file, context)) {
                        owner.displayContext(context);
                    }
                } catch (FileNotFoundException fnfe) {
                    // The cursor is reset before the error dialog so it is not busy while the
                    // message is shown. It is set again after the try block in every case.
                    owner.setCursor(defaultCursor_);
                    MessageDialog.showError(owner, AppHelper.getFormattedString("FileNotFoundKey", file.getName()));
                } catch (IOException ioe) {
                    owner.setCursor(defaultCursor_);
                    MessageDialog.showError(owner, AppHelper.getFormattedString("FileErrorKey", file.getName()));
                }

                owner.setCursor(defaultCursor_);
            }
        }
    }

    static class SaveContextAsAction extends AbstractAction {
        private final ClientWindow owner;

        SaveContextAsAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            if (owner.contextFileChooser_ == null) {
                owner.contextFileChooser_ = new JFileChooser();
                owner.contextFileChooser_.addChoosableFileFilter(new FileChooserFilter("Naming Contexts (*.ctx)", "ctx"));
            }

            owner.contextFileChooser_.setDialogTitle(AppHelper.getString("SaveContextTitleKey"));
            if (owner.contextFileChooser_.showDialog(owner, "OK") == JFileChooser.APPROVE_OPTION) {
                File file = owner.contextFileChooser_.getSelectedFile();

                // An existing file is overwritten only when the user answers OK.
                if (file.exists()) {
                    if (MessageDialog.showConfirm(owner, AppHelper.getFormattedString("FileExistsKey", file.getName())) != JOptionPane.OK_OPTION) {
                        return;
                    }
                }

                owner.setCursor(busyCursor_);

                try {
                    // IO.save gets the current context and a plain Binding built from that
                    // context's name and type. A COMM_FAILURE is only logged, while other system
                    // exceptions leave the action.
                    ExtendedBinding binding = owner.currentContext_.getBinding();
                    IO.save(owner.orb_, file, owner.currentContext_.getContext(), new Binding(binding.binding_name,
                            binding.ncOrObj.discriminator()), owner.logger_);
                } catch (IOException ioe) {
                    owner.setCursor(defaultCursor_);
                    MessageDialog.showError(owner, AppHelper.getFormattedString("FileErrorKey", file.getName()));
                } catch (COMM_FAILURE ex) {
                    owner.logger_.printException(ex);
                }

                owner.setCursor(defaultCursor_);
            }
        }
    }

    static class SaveIORAction extends AbstractAction {
        private final ClientWindow owner;

        SaveIORAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Writes the selected object's stringified IOR as one line to a chosen file. The
            // string is made first, so if object_to_string fails, no chooser is shown.
            BindingInfo[] selected = owner.getSelected();
            String ior = null;

            try {
                ior = owner.orb_.object_to_string(selected[0].getObject());
            } catch (SystemException ex) {
                owner.logger_.printException(ex);
            }

            if (ior != null) {
                if (owner.iorFileChooser_ == null) {
                    FileChooserFilter filter = new FileChooserFilter("IORs (*.ior)", "ior");

                    owner.iorFileChooser_ = new JFileChooser();
                    owner.iorFileChooser_.setDialogTitle(AppHelper.getString("SaveIORTitleKey"));
                    owner.iorFileChooser_.addChoosableFileFilter(filter);
                    owner.iorFileChooser_.setFileFilter(filter);
                }

                if (owner.iorFileChooser_.showDialog(owner, "OK") == JFileChooser.APPROVE_OPTION) {
                    File file = owner.iorFileChooser_.getSelectedFile();
                    if (file.exists()) {
                        if (MessageDialog.showConfirm(owner, AppHelper.getFormattedString("FileExistsKey", file.getName())) != JOptionPane.OK_OPTION) {
                            return;
                        }
                    }
                    try {
                        // PrintWriter reports no IOException from println or close, so this catch
                        // covers FileOutputStream failing to open the file.
                        PrintWriter out = new PrintWriter(new FileOutputStream(file));
                        out.println(ior);
                        out.close();
                    } catch (IOException ex) {
                        MessageDialog.showError(owner, AppHelper.getFormattedString("FileErrorKey", file.getName()));
                    }
                }
            }
        }
    }

    static class ChangeIDAction extends AbstractAction {
        private final ClientWindow owner;

        ChangeIDAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Starts editing column 0 of the selected row, and ChangeKindAction does the same for
            // column 1. Both are enabled only with exactly one table row and no tree selection.
            owner.table_.editCellAt(owner.table_.getSelectedRow(), 0, new EventObject(owner));
        }
    }

    static class ChangeKindAction extends AbstractAction {
        private final ClientWindow owner;

        ChangeKindAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.table_.editCellAt(owner.table_.getSelectedRow(), 1, new EventObject(owner));
        }
    }

    static class ChangeIORAction extends AbstractAction {
        private final ClientWindow owner;

        ChangeIORAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Create a new dialog every time, otherwise the show() function
            // call will return immediately (on JDK 1.3)
            if (owner.hasBrokenSetVisible_) {
                owner.enterGeneralIORDialog_ = new EnterIORDialog(owner);
            }

            // Now show the dialog
            owner.enterGeneralIORDialog_.setVisible(true);

            // Get the IOR that was entered
            org.omg.CORBA.Object obj = owner.enterGeneralIORDialog_.getObject();

            // Only proceed if an IOR was entered
            if (obj != null) {
                // Rebinds the binding's full name in its parent context to the new object, then
                // sets the object on the BindingInfo. No model method is called here.
                BindingInfo info = owner.getSelected()[0];
                ExtendedBinding binding = info.getBinding();
                NamingContextOperations parent = info.getParentContext();

                try {
                    parent.rebind(binding.binding_name, obj);
                    info.setObject(obj);
                } catch (UserException ex) {
                    owner.logger_.printException(ex);
                } catch (SystemException ex) {
                    owner.logger_.printException(ex);
                }
            }
        }
    }

    static class OpenAction extends AbstractAction {
        private final ClientWindow owner;

        OpenAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Finds the child tree node under the current node whose ID and kind both match the
            // selected row, then expands and selects it. The tree listener then makes that node
            // current. If no child matches, nothing happens.
            BindingInfo[] selected = owner.getSelected();
            Enumeration children = owner.currentNode_.children();

            while (children.hasMoreElements()) {
                BindingNode child = (BindingNode) children.nextElement();
                BindingInfo childInfo = (BindingInfo) child.getUserObject();

                if (childInfo.getID().equals(selected[0].getID()) && childInfo.getKind().equals(selected[0].getKind())) {
                    TreePath path = new TreePath(child.getPath());

                    owner.tree_.expandPath(path);
                    owner.tree_.setSelectionPath(path);
                    owner.tree_.requestFocus();

                    break;
                }
            }
        }
    }

    static class SelectAllAction extends AbstractAction {
        private final ClientWindow owner;

        SelectAllAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // The check avoids calling setRowSelectionInterval with an end of -1 on an empty
            // table.
            if (owner.table_.getRowCount() != 0) {
                owner.table_.setRowSelectionInterval(0, owner.table_.getRowCount() - 1);
            }
        }
    }

    static class InvertAction extends AbstractAction {
        private final ClientWindow owner;

        InvertAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Toggles each row separately, and each change is its own selection event, so
            // valueChanged() may run once per row.
            for (int i = 0; i < owner.table_.getRowCount(); i++) {
                if (owner.table_.isRowSelected(i)) {
                    owner.table_.removeRowSelectionInterval(i, i);
                } else {
                    owner.table_.addRowSelectionInterval(i, i);
                }
            }
        }
    }

    static class CutAction extends AbstractAction {
        private final ClientWindow owner;

        CutAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            BindingInfo[] selected = owner.getSelected();
            // The clipboard holds the BindingInfo array itself. Paste later reads each entry's
            // name, parent context and reference from it.
            Clipboard.instance().setData(new ClipboardData(null, selected));
            // Nothing is unbound here. The move happens when pasting, which reads wasCut_, shared by
            // all windows like the clipboard.
            wasCut_ = true;
        }
    }

    static class CopyAction extends AbstractAction {
        private final ClientWindow owner;

        CopyAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            BindingInfo[] selected = owner.getSelected();
            Clipboard.instance().setData(new ClipboardData(null, selected));
            wasCut_ = false;
        }
    }

    static class PasteAction extends AbstractAction {
        private final ClientWindow owner;

        PasteAction(ClientWindow owner) {
            this.owner = owner;
        }

        /**
         * Binds each clipboard binding into the single selected context, under the last component
         * of its name, and moves or copies it as wasCut_ says.
         */
        public void actionPerformed(ActionEvent e) {
            owner.setCursor(busyCursor_);

            BindingModel model = owner.currentNode_.getModel();
            // The target is the selected context rather than the current one, which matches the
            // rule updateItemSensitivity() uses to enable Paste.
            NamingContext context = owner.getSelected()[0].getContext();
            BindingInfo[] infos = (BindingInfo[]) Clipboard.instance().getData().data;

            for (int i = 0; i < infos.length; i++) {
                ExtendedBinding binding = infos[i].getBinding();
                NameComponent[] name = new NameComponent[1];
                // Only the last name component is used. For example, a binding named a/b is pasted
                // as b in the target.
                name[0] = binding.binding_name[binding.binding_name.length - 1];

                try {
                    NamingContext parent = infos[i].getParentContext();

                    if (binding.ncOrObj.discriminator() == BindingType.ncontext) {
                        NamingContext oldContext = infos[i].getContext();
                        NamingContext newContext = null;

                        // Copying a context creates a new context in the target's naming service
                        // and deep-copies the contents into it, so the copy is independent of the
                        // original. Cutting moves the same context: it is bound in the target, then
                        // unbound from its old parent.
                        if (!wasCut_) {
                            newContext = context.new_context();
                            BindingUtil.deepCopy(owner.orb_, newContext, oldContext);
                            context.bind_context(name, newContext);
                        } else {
                            newContext = oldContext;
                            // The bind comes before the unbind. If bind_context throws, for
                            // example AlreadyBound, the catch skips the unbind and the context
                            // stays in its old parent.
                            context.bind_context(name, oldContext);
                            parent.unbind(name);
                        }

                        if (!owner.callbacks_) {
                            if (wasCut_) {
                                model.context_removed(parent, name[0]);
                            }
                            model.context_added(context, newContext, name[0]);
                        }
                    } else {
                        org.omg.CORBA.Object obj = infos[i].getObject();
                        // A copied object is bound again by the same reference; cutting also
                        // unbinds it from its old parent once it is bound.
                        context.bind(name, obj);
                        // If the bind above throws, this unbind is skipped and the object stays
                        // bound at its source.
                        if (wasCut_) {
                            parent.unbind(name);
                        }

                        if (!owner.callbacks_) {
                            if (wasCut_) {
                                model.object_removed(parent, name[0]);
                            }
                            model.object_added(context, obj, name[0]);
                        }
                    }
                } catch (UserException ex) {
                    // A failure is logged together with its binding, and the loop goes on with the
                    // next clipboard entry.
                    owner.logger_.printException(ex, infos[i]);
                } catch (SystemException ex) {
                    owner.logger_.printException(ex, infos[i]);
                }
            }

            // After a move the clipboard is emptied, so the same bindings cannot be pasted a
            // second time. Copied data stays available for further pastes.
            if (wasCut_) {
                Clipboard.instance().setData(null);
            }

            owner.setCursor(defaultCursor_);
        }
    }

    static class PingAction extends AbstractAction {
        private final ClientWindow owner;

        PingAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // The shared ping window receives all selected bindings at once.
            WindowFactory.getPingWindowInstance().ping(owner.getSelected());
        }
    }

    /**
     * Verifies the validity of the selected objects, and removes
     * the bindings to nonexistent ones.
     * <p> This is done by invoking _non_existent() on all of the object
     * references, and correspondingly invoking unbind() on the current
     * context. Objects that cannot be reached are assumed nonexistent.
     */
    static class CleanupAction extends AbstractAction {
        private final ClientWindow owner;

        CleanupAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.setCursor(busyCursor_);
            BindingInfo[] selected = owner.getSelected();

            for (int i = 0; i < selected.length; i++) {
                BindingInfo info = selected[i];
                // Bindings that have no object reference are skipped.
                org.omg.CORBA.Object obj = info.getObject();
                if (obj != null) {
                    boolean exists = true;
                    // exists starts as true, so only a definite answer from _non_existent() or a
                    // COMM_FAILURE can lead to an unbind.
                    try {
                        exists = !obj._non_existent();
                    } catch (NO_RESPONSE ex) {
                        // This can result from contacting an object, but not
                        // getting a reply; we assume it exists.
                    } catch (COMM_FAILURE ex) {
                        // if we cannot reach the object, we assume that it does not exist
                        exists = false;
                    }

                    if (!exists) {
                        // The binding is removed from the context that holds it.
                        NamingContextOperations parent = info.getParentContext();
                        try {
                            // Unbinds by the binding's full name. Unlike deleteBindings(), no
                            // model method is called after the unbind.
                            parent.unbind(info.getBinding().binding_name);
                            owner.logger_.println("`" + info.toString() + "' was unbound");
                            continue; // to the next object on the list
                        } catch (InvalidName ex) {
                            // This should never happen.
                        } catch (NotFound ex) {
                            // This should never happen.
                        } catch (CannotProceed ex) {
                            // We continue to do what is up to us; nothing can be done here.
                        } catch (SystemException ex) {
                            owner.logger_.printException(ex);
                        }
                    }
                }
            }

            owner.setCursor(defaultCursor_);
        }
    }

    static class UpwardsAction extends AbstractAction {
        private final ClientWindow owner;

        UpwardsAction(ClientWindow owner) {
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // Enabled only when the current node is not the root, so getParent() returns a node
            // here. selectNode() then makes that parent current.
            owner.selectNode((BindingNode) owner.currentNode_.getParent());
        }
    }

    /**
     * Selects the given node in the binding tree.
     *
     * @param node the new current node.
     */
    final void selectNode(BindingNode node) {
        // Setting the path fires valueChanged(TreeSelectionEvent), which makes the node current
        // and lists its contents.
        tree_.setSelectionPath(new TreePath(node.getPath()));
        tree_.requestFocus();
    }

    /**
     * Deletes the given bindings.
     *
     * @param destroyContext true if the actual naming context should be
     *     destroyed, or false if only the binding to that context is to be destroyed.
     */
    private void deleteBindings(BindingInfo[] infos, boolean destroyContext) {
        // An empty selection returns at once, before the cursor changes.
        if (infos.length == 0) {
            return;
        }

        setCursor(busyCursor_);

        BindingModel model = currentNode_.getModel();
        // Every binding is unbound from the first one's parent context. That parent fits when the
        // bindings come from one table listing or from a single tree node.
        NamingContext parent = infos[0].getParentContext();

        for (int i = 0; i < infos.length; i++) {
            ExtendedBinding binding = infos[i].getBinding();

            try {
                // See if we should destroy the bound context itself
                if (binding.ncOrObj.discriminator() == BindingType.ncontext) {
                    NamingContext context = infos[i].getContext();
                    if (destroyContext) {
                        try {
                            // destroy() on a non-empty context throws NotEmpty. The user then
                            // either cancels, which breaks the whole loop and leaves the remaining
                            // bindings untouched, or confirms, and the contents are deleted before
                            // destroy is tried again.
                            context.destroy();
                        } catch (NotEmpty ex) {
                            if (MessageDialog.showConfirm(this, AppHelper.getFormattedString("NotEmptyKey",
                                    BindingUtil.getFullName(binding))) != JOptionPane.OK_OPTION) {
                                break;
                            }

                            // Prepare to destroy the current context
                            BindingUtil.deleteContents(orb_, context);

                            // Try another destroy operation
                            context.destroy();
                        }
                    }
                }

                // Unbind the selected element from its parent context
                parent.unbind(binding.binding_name);

                // The model is given only the first name component. With callbacks active,
                // updating it is left to the server's notifications.
                if (!callbacks_) {
                    if (binding.ncOrObj.discriminator() == BindingType.nobject) {
                        model.object_removed(parent, binding.binding_name[0]);
                    } else {
                        model.context_removed(parent, binding.binding_name[0]);
                    }
                }
            } catch (UserException ex) {
                // Each failing binding is logged with its BindingInfo, and the loop moves on to
                // the next one.
                logger_.printException(ex, infos[i]);
            } catch (SystemException ex) {
                logger_.printException(ex, infos[i]);
            }
        }

        setCursor(defaultCursor_);
    }

    /**
     * Updates the table with the given context.
     *
     * @return the context as an extended naming context, or null if it is
     *     not one or could not be set.
     */
    OBNamingContext setContext(NamingContext nc) {
        // The table model's setContext() decides whether this succeeds, and only then is nc_
        // updated. A null result can mean either a failed table update or a plain, non-extended
        // context.
        if (bindingTableModel_.setContext(nc)) {
            // Everything went ok, set the new context
            nc_ = nc;

            // If the naming context is also extended, return reference to it
            OBNamingContext onc = null;
            try {
                // narrow throws BAD_PARAM when the context is not of the extended type. That is
                // caught here and leaves onc null.
                onc = OBNamingContextHelper.narrow(nc);
            } catch (BAD_PARAM e) {
            }
            return onc;
        } else {
            // Either bad IOR or currently non-existent context.
            return null;
        }
    }

    /**
     * Interprets the given object as a local root context, and displays it.
     *
     * @param obj the object to use.
     * @return True upon success, false upon failure.
     */
    private boolean setRootContext(org.omg.CORBA.Object obj) {
        // Get a reference to the root naming context
        NamingContext nc = null;

        // Only SystemException is caught. A reference that is not a naming context is logged and
        // leaves nc null, so the method returns false before any state changes.
        try {
            nc = NamingContextHelper.narrow(obj);
        } catch (SystemException ex) {
            logger_.printException(ex);
        }
        if (nc == null) {
            return false;
        }

        // See if the naming context is an extended context
        OBNamingContext onc = setContext(nc);
        if (onc != null) {
            extended_ = true;
            // An extended server's callbacks are ignored when updates are switched off globally.
            callbacks_ = onc.callbacks_active() && !noUpdates_;
        } else {
            extended_ = false;
            callbacks_ = false;
        }

        // Now let go of the old "Root" node: its model stops listening
        if (currentNode_ != null) {
            ((BindingNode) currentNode_.getRoot()).destroy();
        }

        // Update the extended-dependent menu item state
        menuItemList_.setEnabled(extended_);
        // Without extended support the table drops back to the list view, because the details
        // items are disabled below.
        menuItemDetails_.setEnabled(extended_);
        listAction_.setEnabled(extended_);
        detailsAction_.setEnabled(extended_);
        sortByTimeAction_.setEnabled(extended_);
        if (!extended_) {
            bindingTableModel_.showDetails(false);
        }

        // Create a local placeholder for the selected part of the tree
        NameComponent[] comp = new NameComponent[1];
        // The root gets the local name "Root" with an empty kind. This name exists only in the
        // client and is never bound in the naming service.
        comp[0] = new NameComponent("Root", "");

        NcOrObj union = new NcOrObj();
        union.nc(nc);

        // The timestamp is milliseconds divided by 1000 and cast to int, so 12,345 ms gives 12.
        currentContext_ = new BindingInfo(null, new ExtendedBinding(comp, union, (int) (System.currentTimeMillis() / 1000)));

        // ...and model
        BindingModel model = new BindingModel(orb_, currentContext_);
        // The new BindingModel creates the root node. The tree model is built around that node
        // and, with the table model, handed to model.init() before the tree and table are switched
        // over.
        currentNode_ = (BindingNode) model.getNode();

        // Finally, do the local GUI setup
        bindingTreeModel_ = new BindingTreeModel(nc, currentNode_, model);
        model.init(tree_, bindingTreeModel_, bindingTableModel_);
        tree_.setModel(bindingTreeModel_);
        bindingTableModel_.setModel(model);
        bindingTableModel_.setNoUpdates(!callbacks_);

        // Select the root naming context and refresh the table
        tree_.setSelectionRow(0);
        refresh();

        return true;
    }

    /**
     * Points the table at the current node's model, labels it with the node path joined by "/",
     * lists the given context and recomputes item states. For example, nodes whose text is Root, A
     * and B give the label text Root/A/B in quotes after the ContentsOfKey text.
     */
    private void displayContext(NamingContext context) {
        bindingTableModel_.setModel(currentNode_.getModel());

        TreeNode[] nodes = currentNode_.getPath();

        String str = " " + AppHelper.getString("ContentsOfKey") + " '";
        for (int i = 0; i < nodes.length; i++) {
            if (i != 0) {
                str += "/";
            }
            str += nodes[i];
        }
        str += "'";
        tableLabel_.setText(str);

        setContext(context);
        updateItemSensitivity();
    }

    /**
     * Refreshes the display: the tree is updated from the naming service,
     * the table selection is cleared and the current context is shown again.
     */
    final void refresh() {
        setCursor(busyCursor_);

        // Update the tree
        try {
            // Reloads the whole tree from its root, not only the current node. A SystemException
            // is logged and the table is still shown again.
            bindingTreeModel_.refresh((BindingNode) bindingTreeModel_.getRoot());
        } catch (SystemException ex) {
            logger_.printException(ex);
        }

        // Clear the table selection and repaint
        table_.clearSelection();
        displayContext(currentContext_.getContext());
        setCursor(defaultCursor_);
    }

    /**
     * Termination of application. Performs an orderly cleanup, invoking
     * cleanup() on all active windows.
     */
    private void checkForExit() {
        // Only an OK answer exits. Every window, this one included, is cleaned up before
        // System.exit(0).
        if (MessageDialog.showConfirm(this, AppHelper.getString("QuitKey")) == JOptionPane.OK_OPTION) {
            synchronized (getClass()) {
                // Clean up windows until the list is empty
                try {
                    // cleanup() removes the window it runs on from windows_, so cleaning the first
                    // entry again and again shrinks the list until get(0) throws
                    // IndexOutOfBoundsException, which ends the loop.
                    while (true) {
                        ((ClientWindow) windows_.get(0)).cleanup();
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
            System.exit(0);
        }
    }

    /**
     * Closing the last remaining window counts as exiting and asks for the same confirmation. With
     * other windows open, only this one is released.
     */
    final void closeWindow() {
        if (windows_.size() == 1) {
            checkForExit();
        } else {
            cleanup();
        }
    }

    /**
     * Gets rid of all resources consumed by this window. Should be invoked upon
     * closing.
     */
    private void cleanup() {
        ((BindingNode) currentNode_.getRoot()).destroy();
        // Detaching from the shared clipboard and error window stops them from calling back into a
        // disposed window.
        Clipboard.instance().removeClipboardListener(this);
        WindowFactory.getErrorWindowInstance().removeWindowListener(errorWindowListener_);
        // Removing the window from windows_ is what lets the loop in checkForExit() come to an
        // end.
        windows_.remove(this);
        setVisible(false);
        dispose();
    }

    // --- callback methods ---------------------------------

    /**
     * Updates the sensitivity of the information items, given that a new set
     * of bindings has been selected in the binding table.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Events sent while the selection is still adjusting are skipped, so only the final
        // selection is handled.
        if (e.getValueIsAdjusting()) {
            return;
        }

        if (table_.getSelectedRowCount() != 0) {
            // Clearing the tree selection makes getSelected() read the table rows. The tree
            // listener keeps currentNode_ unchanged for this removal.
            tree_.clearSelection();

            BindingInfo[] selected = getSelected();
            if (selected.length == 1) {
                statusBar_.displayIOR(selected[0].getObject());
            } else {
                statusBar_.clear();
            }
        } else {
            statusBar_.clear();
        }

        updateItemSensitivity();
    }

    /**
     * Makes the node selected in the tree the current one and updates the
     * sensitivity of the information items.
     */
    public void valueChanged(TreeSelectionEvent e) {
        // Any table cell edit in progress is stopped through its editor before the table moves to
        // another context.
        if (table_.isEditing()) {
            table_.getCellEditor(table_.getEditingRow(), table_.getEditingColumn()).stopCellEditing();
        }

        // A selection that is only removed has isAddedPath() false, and the current node stays as
        // it was while it is in the tree. This case comes up when table rows are selected, because
        // that clears the tree selection.
        if (e.isAddedPath()) {
            // The new node becomes current, the table lists its context, and the status bar shows
            // the context's own reference. Item states are recomputed once more after the table
            // selection is cleared.
            currentNode_ = (BindingNode) e.getPath().getLastPathComponent();
            currentContext_ = (BindingInfo) currentNode_.getUserObject();
            displayContext(currentContext_.getContext());
            table_.clearSelection();
            // updateItemSensitivity() was called from displayContext()
            statusBar_.displayIOR(currentContext_.getObject());
            updateItemSensitivity();
        } else if (e.getPath().getLastPathComponent() == currentNode_ && currentNode_.getParent() == null
                && e.getPath().getParentPath() != null) {
            // The current context was removed from the tree, which took its selection: its parent
            // becomes current.
            selectNode((BindingNode) e.getPath().getParentPath().getLastPathComponent());
        }
    }

    /**
     * Updates items affected by the changed content of the clipboard.
     */
    public void clipboardChanged(ClipboardData data) {
        // A clipboard change from this or any other window can switch Paste on or off.
        updateItemSensitivity();
    }

    /**
     * Sorts the table when a column of the header is clicked.
     */
    public void mouseClicked(MouseEvent e) {
        // A header click is converted from the view column to the model column index, so sorting
        // follows the clicked column even after columns are dragged into a new order.
        if (e.getSource() == table_.getTableHeader()) {
            int index = table_.getTableHeader().columnAtPoint(e.getPoint());
            index = table_.getColumnModel().getColumn(index).getModelIndex();
            bindingTableModel_.setSortingMode(index);
            table_.clearSelection();
        }
    }

    /**
     * Displays the pop-up menu when the right button is clicked.
     */
    public void mousePressed(MouseEvent e) {
        Component source = (Component) e.getSource();
        // Header presses are excluded so they only sort. Both isPopupTrigger() and the right
        // button are checked because this listener handles presses only, and some platforms flag
        // the pop-up trigger on release.
        if (source != table_.getTableHeader() && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))) {
            popupMenu_.show(source, e.getPoint().x, e.getPoint().y);
        }
    }

    /** Not implemented. */
    public void mouseReleased(MouseEvent e) { }

    /** Not implemented. */
    public void mouseEntered(MouseEvent e) { }

    /** Not implemented. */
    public void mouseExited(MouseEvent e) { }
}
