import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Acts as the midlet and as the single command listener for every screen it builds. Every screen
 * registers this object, so commandAction tells screens apart only by Tela, not by the displayable
 * it is given.
 */
public class cTheme extends MIDlet implements CommandListener {

    /**
     * Set once in the constructor from Display.getDisplay(this), and used by every screen method
     * and by the worker threads to switch what is shown.
     */
    private Display myDisplay = null;
    private Command exCmd = null;
    private Command okCmd = null;
    private Command baCmd = null;
    private Command abCmd = null; //about
    private Command YeCmd = null; //YES
    private Command NoCmd = null; //NO
    private Command ok2Cmd = null;
    private Command vaCmd = null;
    private Form optionsForm = null;
    private List MainList;
    private List InstallList;
    private List DelList;
    private Alert alert = null;
    /**
     * Selects the block of commandAction that handles the next command. The value -1, set by the
     * wait screens, matches no block, so any key pressed on those screens is ignored.
     */
    private int Tela = 0;

//::::Tela Code::::::::::
// 0 = Main
// 1 = Select Boot
// 2 = Main Skin
// 3 = Select Skin
// 4 = Select Skin to Delete
// 5 = Are you Sure you want to delete
// 6 = Skin deleted
// 7 = Skin installed
// 8 = Boot Installed
// 9 = Packages
// 10 = Create package
// 11 = Open package
// 12 = Open Skins to open package
// 13 = Open Boots to open package
// 14 = Package created

// -1 = Wait
    public static String zFolder = null;
    public String[] sSkins = null;
    public String[] iSkins = null;
    public String[] sBoots = null;
    public String[] pSkins = null;
    public String[] pBoots = null;
    /**
     * Rebuilt on each fixed list screen with one null per entry, because the List constructor
     * needs an image array as long as the string array.
     */
    public Image imageArray[] = null;

    public static String lblAbout1 = "                   cTheme 1.1\n"
            + "       by Sample Author \n"
            + "  author@mail.example\n"
            + "         2006 - Sample Studio.\n";
    public static String lblInstallSkin = "Install skin";
    public static String lblInstallBoot = "Install boot";
    public static String lblDelSkin = "Remove skin";
    public static String lblDelSkinQ = "Del skin?";
    public static String lblSelectSkinInstall = "Select skin to install:";
    public static String lblSelectSkinDel = "Select skin to remove:";
    public static String lblExit = "Exit";
    public static String lblOk = "Ok";
    public static String lblBack = "Back";
    public static String lblAbout = "About";
    public static String lblYes = "Yes";
    public static String lblNo = "No";
    public static String lblReally1 = "Do you really want to remove '";
    public static String lblReally2 = "' skin?";
    public static String lblSelOpt = "Select an option:";
    public static String lblMoto = "    The 'Moto' skin can't\n"
            + "                    be deleted!";
    public static String lblError = "Error";
    public static String lblSkinDel = "Skin deleted!";
    public static String lblSkinDel1 = "The '";
    public static String lblSkinDel2 = "' skin was removed!";
    public static String lblSkinInstall = "Skin Installed";
    public static String lblSkinInstall1 = "The '";
    public static String lblSkinInstall2 = "' skin was installed!";
    public static String lblSkins = " > Skins";
    public static String lblBoots = " > Boots";
    public static String lblPacks = " > Packages";
    public static String lblBootInstall = "Boot Installed";
    public static String lblBootInstall1 = "The '";
    public static String lblBootInstall2 = "' boot was installed!";
    public static String lblWait = "Wait...";
    public static String lblWaitIS1 = "Please wait while '";
    public static String lblWaitIS2 = "' skins is being installed.";
    public static String lblWaitDS1 = "Please wait while '";
    public static String lblWaitDS2 = "' skin is being deleted.";
    public static String lblWaitIB1 = "Please wait while boot is being switched to '";
    public static String lblWaitIB2 = "'.";
    public static String lblPackage = "Packages";
    public static String lblPackageCreate = "Create Package to transfer";
    public static String lblPackageCreateT = "Create Package";
    public static String lblPackageOpen = "Open Package";
    public static String lblPackageCSkin = " from installed Skin";
    public static String lblPackageCBoot = " from actual Boot";
    public static String lblPackageCSkinT = " from Skin on Transflash";
    public static String lblPackageCBootT = " from Boot on Transflash";
    public static String lblPackageOSkin = " from Skin";
    public static String lblPackageOBoot = " from Boot";
    public static String lblPackageWait = "Please wait while package is creating...";
    public static String lblPackageCreated = "The package to transfer was create!";

    /**
     * Replaces every label with its Portuguese text. It has to run before the constructor builds
     * its Command objects, because a Command keeps the label it was given when it was made.
     */
    private static void initPortugueseBR() {
        lblAbout1 = "                   cTheme 1.1\n"
                + "       por Sample Author \n"
                + "  author@mail.example\n"
                + "         2006 - Sample Studio.\n";
        lblInstallSkin = "Instalar tema";
        lblInstallBoot = "Instalar inicializa\u00e7\u00e3o";
        lblDelSkin = "Excluir Tema";
        lblDelSkinQ = "Excluir Tema?";
        lblSelectSkinInstall = "Tema a ser instalado:";
        lblSelectSkinDel = "Tema a ser removido:";
        lblExit = "sair";
        lblOk = "Ok";
        lblBack = "Voltar";
        lblAbout = "Sobre";
        lblYes = "Sim";
        lblNo = "N\u00e3o";
        lblReally1 = "Deseja realmente excluir o tema '";
        lblReally2 = "'?";
        lblSelOpt = "Escolha uma op\u00e7\u00e3o:";
        lblMoto = "    O tema 'Moto' n\u00e3o\n"
                + "              pode ser excluido!";
        lblError = "Erro";
        lblSkinDel = "Tema excluido!";
        lblSkinDel1 = "O tema '";
        lblSkinDel2 = "' foi removido!";
        lblSkinInstall = "Tema Instalado";
        lblSkinInstall1 = "O tema '";
        lblSkinInstall2 = "' foi instalado!";
        lblSkins = " > Temas";
        lblBoots = " > Inicializa\u00e7\u00e3o";
        lblPacks = " > Pacotes";
        lblBootInstall = "Inicializa\u00e7\u00e3o Instalada";
        lblBootInstall1 = "A inicializa\u00e7\u00e3o '";
        lblBootInstall2 = "' foi instalada!";
        lblWait = "Aguarde...";
        lblWaitIS1 = "Por favor aguarde enquanto o tema '";
        lblWaitIS2 = "' est\u00e1 sendo instalado.";
        lblWaitDS1 = "Por favor aguarde enquanto o tema '";
        lblWaitDS2 = "' est\u00e1 sendo removido.";
        lblWaitIB1 = "Por favor aguarde enquanto a inicializa\u00e7\u00e3o \u00e9 alterada para '";
        lblWaitIB2 = "'.";
        lblPackage = "Pacotes";
        lblPackageCreate = "Criar Pacote para transfer\u00eancia";
        lblPackageCreateT = "Criar Pacote";
        lblPackageOpen = "Abrir Pacote";
        lblPackageCSkin = " de tema instalado";
        lblPackageCBoot = " da inicializa\u00e7\u00e3o atual";
        lblPackageCSkinT = " de tema no Transflash";
        lblPackageCBootT = " de inicializa\u00e7\u00e3o no Transflash";
        lblPackageOSkin = " de tema";
        lblPackageOBoot = " da inicializa\u00e7\u00e3o";
        lblPackageWait = "Por favor aguarde enquanto o pacote \u00e9 criado...";
        lblPackageCreated = "O pacote para transfer\u00eancia foi criado!";
    }

    /**
     * Picks the label language and then builds the commands that all screens share. These command
     * objects are later told apart by identity in commandAction, so each one is made only once.
     */
    public cTheme() {
        String s = null;

        try {
            // Any locale starting with "pt", for example "pt-BR" or "pt", switches the labels. A
            // null or missing property keeps the English ones.
            s = System.getProperty("microedition.locale");
        } catch (IllegalArgumentException iae) {
            s = null;
        }

        if (s != null && s.startsWith("pt")) {
            initPortugueseBR();
        }

        exCmd = new Command(lblExit, Command.EXIT, 99);
        okCmd = new Command(lblOk, Command.OK, 1);
        baCmd = new Command(lblBack, Command.BACK, 2);
        // Yes has the BACK type and No has the OK type. Only the object matters to commandAction,
        // so the type just affects where the device places each key.
        YeCmd = new Command(lblYes, Command.BACK, 1);
        NoCmd = new Command(lblNo, Command.OK, 2);
        abCmd = new Command(lblAbout, Command.HELP, 30);
        ok2Cmd = new Command(lblOk, Command.BACK, 1);
        // Has an empty label and is added to the wait forms. Tela is -1 while those forms are up,
        // so pressing it does nothing.
        vaCmd = new Command("", Command.BACK, 1);
        myDisplay = Display.getDisplay(this);
    }

    protected void startApp() throws MIDletStateChangeException {
        try {
            // Folders that cannot be read leave their arrays empty, so their screens show empty
            // lists.
            LoadSkins();
        } catch (SecurityException se) {
        } catch (Exception e) {
        }

        Main();
    }

    /**
     * Reads each of the five listings in its own try block, so a folder that cannot be read keeps
     * its previous array and the other listings still load. It also runs on worker threads after
     * package jobs, and it replaces the arrays the screens read.
     */
    void LoadSkins() {
        try {
            lFile d = new lFile("file:///b/skins/");
            sSkins = d.listarSki();
        } catch (Exception e) {
        }

        try {
            lFile d = new lFile("file:///c/mobile/skins/");
            iSkins = d.listar();
        } catch (Exception e) {
        }

        try {
            lFile d = new lFile("file:///b/boots/");
            sBoots = d.listar();
        } catch (Exception e) {
        }

        try {
            lFile d = new lFile("file:///b/skins/");
            pSkins = d.listarPkg();
        } catch (Exception e) {
        }

        try {
            lFile d = new lFile("file:///b/boots/");
            pBoots = d.listarPkg();
        } catch (Exception e) {
        }
    }

    protected void pauseApp() {
    }

    /**
     * Drops the references to the form and the display. exCmd calls this just before
     * notifyDestroyed.
     */
    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        optionsForm = null;
        myDisplay = null;
    }

    /**
     * Handles commands as a series of separate if blocks, tested in order. A handler that moves to
     * a screen whose block comes later can therefore be matched again during the same call. For
     * example, Back at Tela 1 calls MainSkin, which sets Tela to 2, and then the Tela 2 block sees
     * the same Back and opens the main list.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (Tela == 0) {
            if (command == List.SELECT_COMMAND) {
                // The main list is IMPLICIT, so choosing an entry raises List.SELECT_COMMAND.
                // Indexes 0, 1 and 2 follow the order of strOps in Main.
                switch (((List) displayable).getSelectedIndex()) {
                    case 0:
                        MainSkin();
                        break;
                    case 1:
                        MainBoot();
                        break;
                    case 2:
                        MainPackage();
                        break;
                }
            }
            if (command == exCmd) {
                try {
                    destroyApp(true);
                    notifyDestroyed();
                } catch (Exception e) {
                }
            }
            if (command == abCmd) {
                showAbout(myDisplay);
            }
        }
        if (Tela == 1) {
            if (command == okCmd && ((List) displayable).getSelectedIndex() > -1) {
                // zFolder has to be set before InstallingBoot, because the wait form builds its
                // message from it.
                zFolder = ((List) displayable).getString(((List) displayable).getSelectedIndex());
                InstallingBoot();

                try {
                    // The copy runs on its own thread, and that thread shows BootInstalled or the
                    // error screen when it finishes. This handler returns as soon as the wait form
                    // is up.
                    executeInstallBoot(zFolder);
                } catch (Exception e) {
                }
            }
            if (command == baCmd) {
                MainSkin();
            }
        }
        if (Tela == 2) {
            // This list is IMPLICIT but only okCmd is handled here. Selecting an entry by itself
            // does nothing until Ok is pressed.
            if (command == okCmd) {
                switch (((List) displayable).getSelectedIndex()) {
                    case 0:
                        pInstallSkin();
                        break;
                    case 1:
                        pDelSkin();
                        break;
                }
            }
            if (command == baCmd) {
                Main();
            }
        }
        if (Tela == 3) {
            if (command == List.SELECT_COMMAND && ((List) displayable).getSelectedIndex() > -1) {
                zFolder = ((List) displayable).getString(((List) displayable).getSelectedIndex());
                InstallingSkin();

                try {
                    executeInstallSkin(zFolder);
                } catch (Exception e) {
                }

                // Adds the chosen skin to iSkins right after the install thread starts, so the
                // delete list offers it without a reload. For example, {"Moto","Blue"} with "Red"
                // installed becomes {"Moto","Blue","Red"}, and installing "Blue" again leaves the
                // array unchanged.
                String[] tNstr = null;
                boolean skinExist = false;

                for (int y = 0; y < iSkins.length; y++) {
                    if (iSkins[y].equals(zFolder)) {
                        skinExist = true;
                    }
                }

                if (skinExist == false) {
                    tNstr = new String[iSkins.length + 1];

                    for (int y = 0; y < iSkins.length; y++) {
                        tNstr[y] = iSkins[y];
                    }

                    tNstr[tNstr.length - 1] = zFolder;
                    iSkins = tNstr;
                }
            }

            if (command == baCmd) {
                MainSkin();
            }
        }
        if (Tela == 4) {
            if (command == List.SELECT_COMMAND && ((List) displayable).getSelectedIndex() > -1) {
                // Takes the name from the list entry and not from the index. pDelSkin leaves
                // "Moto" out, so positions in DelList do not match positions in iSkins.
                zFolder = ((List) displayable).getString(((List) displayable).getSelectedIndex());
                showReally();
            }

            if (command == baCmd) {
                MainSkin();
            }
        }
        if (Tela == 5) {
            if (command == NoCmd) {
                MainSkin();
            }

            if (command == YeCmd) {
                DeletingSkin();

                try {
                    executeDeleteSkin(zFolder);
                } catch (Exception e) {
                }

                // Removes the deleted name from iSkins by copying every other entry into a shorter
                // array. For example, {"Moto","Blue","Red"} with "Blue" deleted gives delPos 1 and
                // the result {"Moto","Red"}.
                String[] tNstr = null;
                int delPos = 0;

                for (int y = 0; y < iSkins.length; y++) {
                    if (iSkins[y].equals(zFolder)) {
                        delPos = y;
                    }
                }

                tNstr = new String[iSkins.length - 1];

                int tPos = 0;

                for (int y = 0; y < iSkins.length; y++) {
                    if (y != delPos) {
                        tNstr[tPos] = iSkins[y];
                        tPos++;
                    }
                }

                iSkins = tNstr;
            }
        }
        if (Tela == 6) {
            if (command == okCmd) {
                MainSkin();
            }
        }
        if (Tela == 7) {
            // The install-done and error forms use ok2Cmd, not okCmd. ShowError(7, ...) therefore
            // brings Ok back to the skin menu, and ShowError(8, ...) brings it back to the main
            // list.
            if (command == ok2Cmd) {
                MainSkin();
            }
        }
        if (Tela == 8) {
            if (command == ok2Cmd) {
                Main();
            }
        }
        if (Tela == 9) {
            if (command == okCmd) {
                switch (((List) displayable).getSelectedIndex()) {
                    case 0:
                        PackageCreate();
                        break;
                    case 1:
                        PackageOpen();
                        break;
                }
            }

            if (command == baCmd) {
                Main();
            }
        }
        if (Tela == 10) {
            if (command == List.SELECT_COMMAND) {
                // Reads the index before CreatingPackage replaces the screen. Positions 0 to 3
                // follow the entries built in PackageCreate.
                int iOp = ((List) displayable).getSelectedIndex();
                CreatingPackage();

                try {
                    executeCreatePackage(iOp);
                } catch (Exception e) {
                }
            }

            if (command == baCmd) {
                MainPackage();
            }
        }
        if (Tela == 11) {
            if (command == List.SELECT_COMMAND) {
                switch (((List) displayable).getSelectedIndex()) {
                    case 0:
                        PackageOSkins();
                        break;
                    case 1:
                        PackageOBoots();
                        break;
                }
            }

            if (command == baCmd) {
                MainPackage();
            }
        }
        if (Tela == 12) {
            if (command == okCmd && ((List) displayable).getSelectedIndex() > -1) {
                // For a skin package, zFolder is the package name, and that name is also used as
                // the skin name when the package is unpacked and installed.
                zFolder = ((List) displayable).getString(((List) displayable).getSelectedIndex());
                InstallingSkin();

                try {
                    executeOpenPackage(zFolder, true);
                } catch (Exception e) {
                }
            }

            if (command == baCmd) {
                PackageOpen();
            }
        }
        if (Tela == 13) {
            if (command == okCmd && ((List) displayable).getSelectedIndex() > -1) {
                zFolder = ((List) displayable).getString(((List) displayable).getSelectedIndex());
                InstallingBoot();

                try {
                    executeOpenPackage(zFolder, false);
                } catch (Exception e) {
                }
            }

            if (command == baCmd) {
                PackageOpen();
            }
        }
        if (Tela == 14) {
            if (command == okCmd) {
                MainPackage();
            }
        }
    }

    /**
     * Builds the top-level IMPLICIT list with three entries. About and Exit are attached only
     * here.
     */
    public void Main() {
        Tela = 0;
        String[] strOps = {lblSkins, lblBoots, lblPacks};
        imageArray = new Image[]{null, null, null};
        MainList = new List(lblSelOpt, List.IMPLICIT, strOps, imageArray);
        MainList.addCommand(exCmd);
        MainList.addCommand(abCmd);
        MainList.setCommandListener(this);
        myDisplay.setCurrent(MainList);
    }

    public void MainBoot() {
        Tela = 1;
        InstallList = new List(lblInstallBoot, List.IMPLICIT);

        for (int x = 0; x < sBoots.length; x++) {
            InstallList.append(sBoots[x], null);
        }
        //show list
        InstallList.addCommand(baCmd);
        InstallList.addCommand(okCmd);
        InstallList.setCommandListener(this);
        myDisplay.setCurrent(InstallList);
    }

    /**
     * Shows the two skin actions. This screen is reached from the main list, from Back on the skin
     * lists, and from Ok on the skin result forms.
     */
    public void MainSkin() {
        Tela = 2;
        String[] strOps = {lblInstallSkin, lblDelSkin};
        imageArray = new Image[]{null, null};
        MainList = new List(lblSelOpt, List.IMPLICIT, strOps, imageArray);
        MainList.addCommand(baCmd);
        MainList.addCommand(okCmd);
        MainList.setCommandListener(this);
        myDisplay.setCurrent(MainList);
    }

    public void pInstallSkin() {
        Tela = 3;
        InstallList = new List(lblSelectSkinInstall, List.IMPLICIT);

        for (int x = 0; x < sSkins.length; x++) {
            InstallList.append(sSkins[x], null);
        }
        //show list
        InstallList.addCommand(baCmd);
        InstallList.setCommandListener(this);
        myDisplay.setCurrent(InstallList);
    }

    /**
     * Sets Tela to -1 so that every key is ignored while the worker thread copies files. The
     * message includes zFolder, so the caller sets that field first.
     */
    public void InstallingSkin() {
        Tela = -1;
        Form formFr = new Form(lblWait);
        formFr.append(lblWaitIS1 + zFolder + lblWaitIS2);
        formFr.addCommand(vaCmd);
        formFr.setCommandListener(this);
        myDisplay.setCurrent(formFr);
    }

    public void DeletingSkin() {
        Tela = -1;
        Form formFr = new Form(lblWait);
        formFr.append(lblWaitDS1 + zFolder + lblWaitDS2);
        formFr.addCommand(vaCmd);
        formFr.setCommandListener(this);
        myDisplay.setCurrent(formFr);
    }

    public void InstallingBoot() {
        Tela = -1;
        Form formFr = new Form(lblWait);
        formFr.append(lblWaitIB1 + zFolder + lblWaitIB2);
        formFr.addCommand(vaCmd);
        formFr.setCommandListener(this);
        myDisplay.setCurrent(formFr);
    }

    public void CreatingPackage() {
        Tela = -1;
        Form formFr = new Form(lblWait);
        formFr.append(lblPackageWait);
        formFr.addCommand(vaCmd);
        formFr.setCommandListener(this);
        myDisplay.setCurrent(formFr);
    }

    /**
     * Lists every installed skin except "Moto", so the "Moto" skin can never be chosen for
     * removal.
     */
    public void pDelSkin() {
        Tela = 4;
        DelList = new List(lblSelectSkinDel, List.IMPLICIT);

        for (int x = 0; x < iSkins.length; x++) {
            if (iSkins[x].equals("Moto") == false) {
                DelList.append(iSkins[x], null);
            }
        }
        //show list
        DelList.addCommand(baCmd);
        DelList.setCommandListener(this);
        myDisplay.setCurrent(DelList);
    }

    /**
     * Confirms the delete. Yes at Tela 5 starts DeleteSkin on a worker thread, and No goes back to
     * the skin menu.
     */
    public void showReally() {
        Tela = 5;
        Form formR = new Form(lblDelSkinQ);
        formR.append(lblReally1 + zFolder + lblReally2);
        formR.addCommand(NoCmd);
        formR.addCommand(YeCmd);
        formR.setCommandListener(this);
        myDisplay.setCurrent(formR);
    }

    /**
     * Called from the worker thread of DeleteSkin. Its okCmd at Tela 6 brings the user back to the
     * skin menu.
     */
    public void SkinDeleted() {
        Tela = 6;
        Form formD = new Form(lblSkinDel);
        formD.append(lblSkinDel1 + zFolder + lblSkinDel2);
        formD.addCommand(okCmd);
        formD.setCommandListener(this);
        myDisplay.setCurrent(formD);
        myDisplay.vibrate(600);
    }

    /**
     * Called on the install thread once every file has been copied. The 600 is a vibration length
     * in milliseconds.
     */
    public void SkinInstalled() {
        Tela = 7;
        Form formD = new Form(lblSkinInstall);
        formD.append(lblSkinInstall1 + zFolder + lblSkinInstall2);
        formD.addCommand(ok2Cmd);
        formD.setCommandListener(this);
        myDisplay.setCurrent(formD);
        myDisplay.vibrate(600);
    }

    public void BootInstalled() {
        Tela = 8;
        Form formD = new Form(lblBootInstall);
        formD.append(lblBootInstall1 + zFolder + lblBootInstall2);
        formD.addCommand(ok2Cmd);
        formD.setCommandListener(this);
        myDisplay.setCurrent(formD);
        myDisplay.vibrate(600);
    }

    /**
     * A job that stopped part way shows its error on the Tela of its confirmation, so Ok leads
     * where the confirmation's Ok does.
     */
    public void ShowError(int iTela, Exception ex) {
        // Takes the Tela of the confirmation screen and shows the exception's text. The form uses
        // ok2Cmd, so the Tela 7 or Tela 8 block sends Ok to the skin menu or the main list.
        Tela = iTela;
        Form formD = new Form(lblError);
        formD.append("" + ex);
        formD.addCommand(ok2Cmd);
        formD.setCommandListener(this);
        myDisplay.setCurrent(formD);
    }

    public void PackageCreated() {
        // Shown by the worker thread in executeCreatePackage once the package job and LoadSkins
        // are done, whatever the job's outcome.
        Tela = 14;
        Form formD = new Form(lblPackageCreateT);
        formD.append(lblPackageCreated);
        formD.addCommand(okCmd);
        formD.setCommandListener(this);
        myDisplay.setCurrent(formD);
        myDisplay.vibrate(600);
    }

    public void MainPackage() {
        Tela = 9;
        String[] strOps = {lblPackageCreate, lblPackageOpen};
        imageArray = new Image[]{null, null};
        // Entry 0 leads to PackageCreate and entry 1 to PackageOpen, after okCmd at Tela 9.
        MainList = new List(lblPackage, List.IMPLICIT, strOps, imageArray);
        MainList.addCommand(baCmd);
        MainList.addCommand(okCmd);
        MainList.setCommandListener(this);
        myDisplay.setCurrent(MainList);
    }

    //Create package options
    public void PackageCreate() {
        System.out.println("CREATE");
        Tela = 10;
        // The list positions 0 to 3 match the cases in executeCreatePackage.
        String[] strOps = {lblPackageCSkin, lblPackageCBoot, lblPackageCSkinT, lblPackageCBootT};
        imageArray = new Image[]{null, null, null, null};
        // IMPLICIT with no Ok command, so selecting an entry at Tela 10 starts the package job
        // straight away.
        MainList = new List(lblPackageCreateT, List.IMPLICIT, strOps, imageArray);
        MainList.addCommand(baCmd);
        MainList.setCommandListener(this);
        myDisplay.setCurrent(MainList);
    }

    //Open package options
    public void PackageOpen() {
        System.out.println("OPEN");
        Tela = 11;
        String[] strOps = {lblPackageOSkin, lblPackageOBoot};
        imageArray = new Image[]{null, null};
        MainList = new List(lblPackageOpen, List.IMPLICIT, strOps, imageArray);
        MainList.addCommand(baCmd);
        MainList.setCommandListener(this);
        myDisplay.setCurrent(MainList);
    }

    //List of package on B:\Skins
    public void PackageOSkins() {
        Tela = 12;
        // The entries come from pSkins. Pressing Ok at Tela 12 unpacks and installs the chosen
        // package.
        MainList = new List(lblPackageCSkin, List.IMPLICIT);

        for (int x = 0; x < pSkins.length; x++) {
            MainList.append(pSkins[x], null);
        }
        //show list
        MainList.addCommand(baCmd);
        MainList.addCommand(okCmd);
        MainList.setCommandListener(this);
        myDisplay.setCurrent(MainList);
    }

    //List of package on B:\Boots
    public void PackageOBoots() {
        Tela = 13;
        // The entries come from pBoots. Pressing Ok at Tela 13 unpacks the package into its own
        // boot folder and installs it.
        MainList = new List(lblPackageCBoot, List.IMPLICIT);

        for (int x = 0; x < pBoots.length; x++) {
            MainList.append(pBoots[x], null);
        }
        //show list
        MainList.addCommand(baCmd);
        MainList.addCommand(okCmd);
        MainList.setCommandListener(this);
        myDisplay.setCurrent(MainList);
    }

    //Create package from intalled skins
    public void PackageCSkins() throws IOException {
        for (int x = 0; x < iSkins.length; x++) {
            CriaPacote("file:///b/skins/" + iSkins[x] + ".pkg", ListaArquivos("file:///c/mobile/skins/" + iSkins[x] + "/", "*"));
        }
    }

    //Create package from the boot in use, in A:\ and C:\mobile\audio\
    public void PackageCBoots() {
        // The same four targets that InstallBoot writes to, so the package holds the files of the
        // boot currently in use. Files that are missing are skipped, and a package may hold zero
        // entries.
        String[] sArqs = {"file:///a/custwakeup.gif", "file:///a/custgoodbye.gif",
            "file:///c/mobile/audio/Cust_Start~up.mp3", "file:///c/mobile/audio/Power~down.mp3"};
        Vector v = new Vector();

        for (int x = 0; x < sArqs.length; x++) {
            if (new lFile(sArqs[x]).existe()) {
                v.addElement(sArqs[x]);
            }
        }
        // Always writes to Boot.pkg, so a later package made from the active boot overwrites the
        // earlier one.
        CriaPacote("file:///b/boots/Boot.pkg", v);
    }

    //Create package from skins on B:\Skins\, with the files that InstallSkin copies
    public void PackageCSkinsT() throws IOException {
        for (int x = 0; x < sSkins.length; x++) {
            // Lists the card folder for entries starting with the skin name. ListaArquivos already
            // drops folders and packages, and the loop below drops files that belong to other
            // skins.
            Vector v = ListaArquivos("file:///b/skins/", sSkins[x] + "*");

            // Walks backwards so that removeElementAt does not shift entries that are still to be
            // checked. The substring cuts the folder URL off, leaving the bare name that OutraSkin
            // expects.
            for (int y = v.size() - 1; y >= 0; y--) {
                if (OutraSkin(sSkins[x], ("" + v.elementAt(y)).substring("file:///b/skins/".length()))) {
                    v.removeElementAt(y);
                }
            }

            CriaPacote("file:///b/skins/" + sSkins[x] + ".pkg", v);
        }
    }

    /**
     * True when sNome, listed in B:\Skins\, is not a file of the skin s: a folder, a name that does
     * not start with s, or a file of a card skin whose longer name starts with s, such as
     * "Blue2.png" when the skins "Blue" and "Blue2" are both on the card.
     */
    boolean OutraSkin(String s, String sNome) {
        // The first test ignores case, so "blue.png" still counts as a file of "Blue". The loop
        // below compares with case.
        boolean bOutra = sNome.endsWith("/") || sNome.toUpperCase().startsWith(s.toUpperCase()) == false;

        for (int x = 0; x < sSkins.length; x++) {
            // Example: s "Blue", sNome "Blue2.png" and a card skin "Blue2". The lengths are 5 and
            // 4, "Blue2" starts with "Blue", and the name starts with "Blue2", so the file belongs
            // to the other skin.
            if (sSkins[x].length() > s.length() && sSkins[x].startsWith(s) && sNome.startsWith(sSkins[x])) {
                bOutra = true;
            }
        }

        return bOutra;
    }

    //Create package from boots on B:\Boots\
    public void PackageCBootsT() throws IOException {
        for (int x = 0; x < sBoots.length; x++) {
            CriaPacote("file:///b/boots/" + sBoots[x] + ".pkg", ListaArquivos("file:///b/boots/" + sBoots[x] + "/", "*"));
        }
    }

    /**
     * Runs the chosen package job on a new thread so the wait form stays on screen while files are
     * read and written.
     */
    private void executeCreatePackage(final int iOp) {
        // create a new thread
        Thread thread = new Thread(new Runnable() {

            public void run() {
                try {
                    switch (iOp) {
                        case 0: //Skin
                            PackageCSkins();
                            break;
                        case 1: //Boot
                            PackageCBoots();
                            break;
                        case 2: //Skin on Transflash
                            PackageCSkinsT();
                            break;
                        case 3: //Boot on Transflash
                            PackageCBootsT();
                            break;
                    }
                } catch (Exception e) {
                }

                // Reloads the arrays so that new .pkg files show up in the open-package lists.
                LoadSkins();
                PackageCreated();
            }
        });
        // start that thread
        thread.start();

    }

    /**
     * The package of a skin is opened into B:\Skins\ and that of a boot into its own folder in
     * B:\Boots\; then it is installed as Install skin or Install boot does.
     */
    private void executeOpenPackage(final String sPkg, final boolean bSkin) {
        // create a new thread
        Thread thread = new Thread(new Runnable() {

            // Unpacks first so that the files are in place when the install reads them. The
            // install then shows its own result or error screen, and LoadSkins runs afterwards.
            public void run() {
                if (bSkin) {
                    AbrePacote("file:///b/skins/" + sPkg + ".pkg", "file:///b/skins/");
                    // Clears any installed copy of the skin first, so files left from an earlier
                    // version are not kept next to the new ones.
                    LimpaSkin(sPkg);
                    InstallSkin(sPkg);
                } else {
                    AbrePacote("file:///b/boots/" + sPkg + ".pkg", "file:///b/boots/" + sPkg + "/");
                    InstallBoot(sPkg);
                }

                LoadSkins();
            }
        });
        // start that thread
        thread.start();

    }

    /**
     * The files of sDir whose names match sFiltro, as URLs. Folders and packages are left out, so
     * a package never holds another one.
     */
    Vector ListaArquivos(String sDir, String sFiltro) throws IOException {
        // FileConnection.list with true also returns hidden files. Folder entries end in "/",
        // which is why the test below uses that ending.
        Vector v = new Vector();
        FileConnection dir = (FileConnection) Connector.open(sDir);
        Enumeration e = dir.list(sFiltro, true);

        while (e.hasMoreElements()) {
            String sNome = "" + e.nextElement();

            if (sNome.endsWith("/") == false && sNome.toUpperCase().endsWith(".PKG") == false) {
                // Stores full URLs by adding the folder URL to each bare name. CriaPacote reads
                // each file by its URL and keeps only the part after the last "/".
                v.addElement(sDir + sNome);
            }
        }

        dir.close();
        return v;
    }

    /**
     * A package holds the number of files, then for each file its name, its length and its
     * bytes.
     */
    void CriaPacote(String sPkg, Vector v) {
        // Builds the whole package in memory before writing it, so the device must have room for
        // all the files at once. Any exception stops this package and is not passed on, so the
        // callers' loops carry on with the next one.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            // Layout: the file count as an int, then for each file a writeUTF name, an int length
            // and the raw bytes. For example, two files of 10 and 20 bytes give one count, then
            // name, 10, the 10 bytes, then name, 20, the 20 bytes.
            output.writeInt(v.size());

            for (int x = 0; x < v.size(); x++) {
                String sArq = "" + v.elementAt(x);
                byte[] data = new lFile(sArq).ler();
                // Keeps only the file name, so unpacking places every file directly in the target
                // folder. Two files with the same name in one package would overwrite each other.
                output.writeUTF(sArq.substring(sArq.lastIndexOf('/') + 1));
                output.writeInt(data.length);
                output.write(data, 0, data.length);
            }

            output.flush();
            GravaArquivo(sPkg, bytes.toByteArray());
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the layout written by CriaPacote and writes each file into sDir, creating that folder
     * first if needed. Errors are swallowed, so the install that follows runs on whatever files
     * were written.
     */
    void AbrePacote(String sPkg, String sDir) {
        try {
            FileConnection f = (FileConnection) Connector.open(sDir);

            if (f.exists() == false) {
                f.mkdir();
            }

            f.close();

            DataInputStream input = new DataInputStream(new lFile(sPkg).openInputStream());
            // The count decides how many entries are read. A package with fewer entries than its
            // count ends in an EOFException, which stops the loop in the catch.
            int n = input.readInt();

            for (int x = 0; x < n; x++) {
                String sNome = input.readUTF();
                byte[] data = new byte[input.readInt()];
                input.readFully(data);
                // sDir ends in "/", so the bare stored name is simply appended to it to form the
                // target URL.
                GravaArquivo(sDir + sNome, data);
            }

            input.close();
        } catch (Exception ex) {
        }
    }

    void GravaArquivo(String sArq, byte[] data) throws IOException {
        FileConnection f = (FileConnection) Connector.open(sArq);

        // An existing file is truncated to zero length and a missing one is created, so the data
        // always replaces the old contents from the start.
        if (f.exists()) {
            f.truncate(0);
        } else {
            f.create();
        }

        DataOutputStream output = f.openDataOutputStream();
        output.write(data, 0, data.length);
        output.flush();
        output.close();
        f.close();
    }

    /**
     * Static and independent of Tela. An Alert with FOREVER timeout stays up until dismissed, and
     * then the display goes back to the screen that was current.
     */
    public static void showAbout(Display display) {
        Alert about = new Alert(lblAbout);
        about.setTimeout(Alert.FOREVER);

        try {
            // A missing or unreadable logo only leaves the alert without an image.
            about.setImage(Image.createImage("/logo.png"));
        } catch (IOException ex) {
        }

        about.setString(lblAbout1);
        display.setCurrent(about);
    }

    /**
     * Cleans and then installs on a new thread. InstallSkin shows SkinInstalled or the error form
     * when it ends.
     */
    private void executeInstallSkin(final String sSkin) {
        // create a new thread
        Thread thread = new Thread(new Runnable() {

            public void run() {
                LimpaSkin(sSkin);
                InstallSkin(sSkin);
            }
        });
        // start that thread
        thread.start();

    }

    /**
     * Deletes every entry of the installed skin folder and then the folder itself. Each delete
     * error is ignored, so one stuck file does not stop the rest, and a folder that is not empty
     * simply stays.
     */
    void LimpaSkin(String s) {
        try {
            System.out.println("clean--");
            FileConnection clean = (FileConnection) Connector.open("file:///c/mobile/skins/" + s + "/");

            if (clean.exists()) {
                Vector v = new Vector();
                // The names are copied out and the folder connection is closed before any file is
                // deleted, so each delete uses its own connection.
                Enumeration e = clean.list();

                while (e.hasMoreElements()) {
                    v.addElement(e.nextElement());
                }

                clean.close();
                String[] tNomes = new String[v.size()];

                for (int x = 0; x < v.size(); x++) {
                    tNomes[x] = "" + v.elementAt(x);
                }

                for (int y = 0; y < tNomes.length; y++) {
                    clean = (FileConnection) Connector.open("file:///c/mobile/skins/" + s + "/" + tNomes[y]);

                    try {
                        clean.delete();
                    } catch (Exception ez) {
                    }

                    clean.close();
                }

                // The folder is reopened for its own delete. The close after the if then closes
                // this connection, or the first one when the folder did not exist.
                clean = (FileConnection) Connector.open("file:///c/mobile/skins/" + s + "/");

                try {
                    clean.delete();
                } catch (Exception ez) {
                }
            }

            clean.close();
        } catch (Exception ex) {
        }
    }

    void InstallSkin(String s) {
        try {
            //cria directorio
            System.out.println("install--");
            FileConnection fSkin = (FileConnection) Connector.open("file:///c/mobile/skins/" + s + "/");

            try {
                // mkdir fails when the folder already exists. That error is ignored so copying
                // goes ahead.
                fSkin.mkdir();
            } catch (Exception ez) {
            }

            fSkin.close();

            String[] tNomes = null;
            String tempName = null;
            FileConnection dir = (FileConnection) Connector.open("file:///b/skins/");

            try {
                if (dir != null) {
                    Vector v = new Vector();
                    // The filter matches every entry in b/skins whose name starts with the skin
                    // name, with hidden files included. Example: for "Blue" it also matches
                    // "Blue2.png", which OutraSkin leaves out when a skin "Blue2" is on the card.
                    Enumeration e = dir.list(s + "*", true);

                    while (e.hasMoreElements()) {
                        v.addElement(e.nextElement());
                    }

                    dir.close();

                    tNomes = new String[v.size()];

                    for (int x = 0; x < v.size(); x++) {
                        tNomes[x] = "" + v.elementAt(x);
                    }
                }
            } catch (Exception edd) {
            }

            FileConnection f = null;

            // tNomes stays null when the listing above fails, and the NullPointerException then
            // ends the install in the outer catch, which shows the error.
            for (int l = 0; l < tNomes.length; l++) {
                System.out.println("v--" + tNomes[l]);
                // Folders and the files of other skins are skipped, because only this skin's
                // files are copied.
                // Packages of the skin are not part of it and are not copied.
                if (OutraSkin(s, tNomes[l]) == false && tNomes[l].toUpperCase().endsWith(".PKG") == false) {
                    FileConnection fe = (FileConnection) Connector.open("file:///b/skins/" + tNomes[l]);

                    //Covert File to DataInputStream
                    long len = fe.fileSize();
                    // The whole file is held in memory. The size is cast to int, so files above
                    // Integer.MAX_VALUE bytes are not supported.
                    byte[] data = new byte[(int) len];
                    DataInputStream stream = fe.openDataInputStream();

                    // A single read may return fewer bytes than asked for, so it reads until
                    // data is full.
                    stream.readFully(data);

                    stream.close();
                    fe.close();

                    // Lowercases only the last four characters, which is the extension for names
                    // like "Blue.GIF", giving "Blue.gif". A name shorter than four characters
                    // makes substring throw, which ends the install through the outer catch.
                    tempName = tNomes[l].substring(0, tNomes[l].length() - 4) + tNomes[l].substring(tNomes[l].length() - 4, tNomes[l].length()).toLowerCase();

                    //cria o objeto
                    f = (FileConnection) Connector.open("file:///c/mobile/skins/" + s + "/" + tempName);

                    try {
                        // create throws if the file already exists. LimpaSkin normally removed the
                        // folder before this runs, and the error is ignored either way.
                        f.create();
                    } catch (Exception ez) {
                    }

                    //Covert DataInputStream to File
                    System.out.println(l + "--" + tempName);

                    DataOutputStream output = f.openDataOutputStream();
                    output.write(data, 0, data.length);
                    output.flush();
                    output.close();
                    f.close();
                }
            }
        } catch (Exception ex) {
            // The install stopped part way, so the error is shown in place of the confirmation.
            ShowError(7, ex);
            return;
        }

        // This runs on the worker thread once every file is copied.
        SkinInstalled();
    }

    private void executeInstallBoot(final String sBoot) {
        // create a new thread
        Thread thread = new Thread(new Runnable() {

            public void run() {
                InstallBoot(sBoot);
            }
        });
        // start that thread
        thread.start();

    }

    void InstallBoot(String s) {
        try {
            System.out.println("IBoot--S");
            FileConnection f = null;
            FileConnection fe = null;
            fe = (FileConnection) Connector.open("file:///b/boots/" + s + "/custwakeup.gif");
            System.out.println("IBootE--" + fe.exists());
            // Each of the four files follows the same steps: delete the old target, read the
            // source fully into memory, create the target and write the bytes.
            if (fe.exists()) {
                //open target file
                f = (FileConnection) Connector.open("file:///a/custwakeup.gif");

                if (f.exists()) {
                    try {
                        // The delete error is ignored here. If the old file is still present, the
                        // create call below throws, and the install ends on the error form.
                        f.delete();
                    } catch (Exception ez) {
                    }
                }

                f.close();
                f = null;

                fe.close();
                fe = (FileConnection) Connector.open("file:///b/boots/" + s + "/custwakeup.gif");

                //Covert File to DataInputStream
                long len1 = fe.fileSize();
                byte[] data1 = new byte[(int) len1];
                DataInputStream stream1 = fe.openDataInputStream();

                stream1.readFully(data1);

                stream1.close();
                fe.close();
                fe = null;

                //cria o objeto
                f = (FileConnection) Connector.open("file:///a/custwakeup.gif");
                // Not wrapped in a try, so a failed create stops the boot install at this file.
                // Files copied before it stay in place.
                f.create();

                //Convert Input to Output Stream
                DataOutputStream out1 = f.openDataOutputStream();
                out1.write(data1, 0, data1.length);
                out1.flush();
                out1.close();
                f.close();
                f = null;
                data1 = null; //FREE
            } else {
                fe.close();
            }

            fe = (FileConnection) Connector.open("file:///b/boots/" + s + "/custgoodbye.gif");
            if (fe.exists()) {

                //open target file
                f = (FileConnection) Connector.open("file:///a/custgoodbye.gif");

                if (f.exists()) {
                    try {
                        f.delete();
                    } catch (Exception ez) {
                    }
                }

                f.close();
                f = null;

                fe.close();
                fe = (FileConnection) Connector.open("file:///b/boots/" + s + "/custgoodbye.gif");

                //Covert File to DataInputStream
                long len1 = fe.fileSize();
                byte[] data1 = new byte[(int) len1];
                DataInputStream stream1 = fe.openDataInputStream();

                stream1.readFully(data1);

                stream1.close();
                fe.close();
                fe = null;

                //cria o objeto
                f = (FileConnection) Connector.open("file:///a/custgoodbye.gif");
                f.create();

                //Convert Input to Output Stream
                DataOutputStream out1 = f.openDataOutputStream();
                out1.write(data1, 0, data1.length);
                out1.flush();
                out1.close();
                f.close();
                f = null;
                data1 = null; //FREE
            } else {
                fe.close();
            }

            fe = (FileConnection) Connector.open("file:///b/boots/" + s + "/Cust_Start~up.mp3");
            if (fe.exists()) {

                //open target file
                f = (FileConnection) Connector.open("file:///c/mobile/audio/Cust_Start~up.mp3");

                if (f.exists()) {
                    try {
                        f.delete();
                    } catch (Exception ez) {
                    }
                }

                f.close();
                f = null;

                fe.close();
                fe = (FileConnection) Connector.open("file:///b/boots/" + s + "/Cust_Start~up.mp3");

                //Covert File to DataInputStream
                long len1 = fe.fileSize();
                byte[] data1 = new byte[(int) len1];
                DataInputStream stream1 = fe.openDataInputStream();

                stream1.readFully(data1);

                stream1.close();
                fe.close();
                fe = null;

                //cria o objeto
                f = (FileConnection) Connector.open("file:///c/mobile/audio/Cust_Start~up.mp3");
                f.create();

                //Convert Input to Output Stream
                DataOutputStream out1 = f.openDataOutputStream();
                out1.write(data1, 0, data1.length);
                out1.flush();
                out1.close();
                f.close();
                f = null;
                data1 = null; //FREE
            } else {
                fe.close();
            }

            // The last of the four files. A boot folder without any of them ends with
            // BootInstalled and changes nothing.
            fe = (FileConnection) Connector.open("file:///b/boots/" + s + "/Power~down.mp3");
            if (fe.exists()) {
                //open target file
                f = (FileConnection) Connector.open("file:///c/mobile/audio/Power~down.mp3");

                if (f.exists()) {
                    try {
                        f.delete();
                    } catch (Exception ez) {
                    }
                }

                f.close();
                f = null;

                fe.close();
                fe = (FileConnection) Connector.open("file:///b/boots/" + s + "/Power~down.mp3");

                //Covert File to DataInputStream
                long len1 = fe.fileSize();
                byte[] data1 = new byte[(int) len1];
                DataInputStream stream1 = fe.openDataInputStream();

                stream1.readFully(data1);

                stream1.close();
                fe.close();
                fe = null;

                //cria o objeto
                f = (FileConnection) Connector.open("file:///c/mobile/audio/Power~down.mp3");
                f.create();

                //Convert Input to Output Stream
                DataOutputStream out1 = f.openDataOutputStream();
                out1.write(data1, 0, data1.length);
                out1.flush();
                out1.close();
                f.close();
                f = null;
                data1 = null; //FREE
            } else {
                fe.close();
            }
            System.out.println("IBoot--F");
        } catch (Exception ex) {
            // A copy failed part way, so the error is shown in place of the confirmation.
            ShowError(8, ex);
            return;
        }

        BootInstalled();
    }

    /**
     * Deletes on a new thread. DeleteSkin shows SkinDeleted when it finishes.
     */
    private void executeDeleteSkin(final String sSkin) {
        // create a new thread
        Thread thread = new Thread(new Runnable() {

            public void run() {
                DeleteSkin(sSkin);
            }
        });
        // start that thread
        thread.start();

    }

    /**
     * Removes each file listed in the installed skin folder and then the folder itself, ignoring
     * each delete error. iSkins is updated separately by the Tela 5 handler.
     */
    void DeleteSkin(String s) {
        try {
            FileConnection fSkin = (FileConnection) Connector.open("file:///c/mobile/skins/" + s + "/");
            Enumeration e = fSkin.list();
            fSkin.close();

            String tempName = null;
            FileConnection temp = null;

            while (e.hasMoreElements()) {
                tempName = (String) e.nextElement();

                temp = (FileConnection) Connector.open("file:///c/mobile/skins/" + s + "/" + tempName);

                try {
                    temp.delete();
                } catch (Exception ez) {
                }

                temp.close();
            }

            temp = (FileConnection) Connector.open("file:///c/mobile/skins/" + s + "/");

            try {
                temp.delete();
            } catch (Exception ez) {
            }

            temp.close();
        } catch (Exception ex) {
        }

        // Shown even when the listing or a delete failed, because the outer catch does not return.
        SkinDeleted();
    }

}
