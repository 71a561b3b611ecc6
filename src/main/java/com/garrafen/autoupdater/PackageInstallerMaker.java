package com.garrafen.autoupdater;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Installer script generator class.
 */
public class PackageInstallerMaker {

    /**
     * File to be installed.
     */
    private final File installer;

    /**
     * Command that is to be executed to restart the application.
     */
    private final String restartCommand;

    /**
     * Creates a new instance of the installer script generator.
     * @param installer File to be installed.
     * @param restartCommand Command that is to be executed to restart the application.
     */
    public PackageInstallerMaker(File installer,String restartCommand) {
        this.installer = installer;
        this.restartCommand = restartCommand;
    }

    /**
     * Create an installer script depending on file type.
     * @return String array suitable for ProcessBuilder, a string array containing the installer script and its arguments.
     * @throws IOException
     */
    public String[] createInstaller() throws IOException {

        String name = installer.getName().toLowerCase();

        if (name.endsWith(".exe")) return createWindowsExecutableScript();
        else if (name.endsWith(".msi")) return createWindowsInstallerScript();
        else if (name.endsWith(".deb")) return createDebianInstallerScript();
        else if (name.endsWith(".rpm")) return createRedhatInstallerScript();
        else if (name.endsWith(".dmg")) return createDmgOsxInstallerScript();
        else if (name.endsWith(".pkg")) return createPkgOsxInstallerScript();

        return null;

    }

    /**
     * Create an OS X installer script for a DMG package.
     * @return String array suitable for ProcessBuilder, a string array containing the installer script and its arguments.
     * @throws IOException
     */
    private String[] createDmgOsxInstallerScript() throws IOException {

        //create installer script
        File installScript = new File(installer.getParentFile().getAbsolutePath() + File.separator + "update.sh");
        PrintWriter installScriptWriter = null;

        try {

            //open writer
            installScriptWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(installScript)));

            //write shell script header
            installScriptWriter.println("#!/bin/sh");
            installScriptWriter.println("#This script file is automatically generated, please do not edit.");
            installScriptWriter.println();

            //write installation commands
            installScriptWriter.println("INSTALLER=\"" + installer.getAbsolutePath() + "\"");
            installScriptWriter.println("HDIOUTPUT=`hdiutil attach \"$INSTALLER\" | tail -n 1`");
            installScriptWriter.println("DISK=`echo $HDIOUTPUT | awk '{print $1;}'`");
            installScriptWriter.println("MOUNTPOINT=`echo $HDIOUTPUT | awk '{$1=$2=\"\"; print $0;}' | xargs`");
            installScriptWriter.println("PKGFILE=`ls -ad \"$MOUNTPOINT/\"*.pkg`");
            installScriptWriter.println("osascript -e \"do shell script \\\"installer -pkg \\\\\\\"$PKGFILE\\\\\\\" -target /\\\" with administrator privileges\" > /dev/null 2>&1");
            installScriptWriter.println("hdiutil detach \"$DISK\" > /dev/null 2>&1");
            installScriptWriter.println("\"" + restartCommand + "\" &");

            //write cleanup
            installScriptWriter.println("rm \"" + installer.getAbsolutePath() + "\"; rm \"" + installScript.getAbsolutePath() + "\"; rmdir \"" + installer.getParentFile().getAbsolutePath() + "\"");

        } finally {
            //close writer
            if(installScriptWriter != null) installScriptWriter.close();
        }

        //return script
        return new String[] {"/bin/sh",installScript.getAbsolutePath()};

    }

    /**
     * Create an OS X installer script for a pkg package.
     * @return String array suitable for ProcessBuilder, a string array containing the installer script and its arguments.
     * @throws IOException
     */
    private String[] createPkgOsxInstallerScript() throws IOException {

        //create installer script
        File installScript = new File(installer.getParentFile().getAbsolutePath() + File.separator + "update.sh");
        PrintWriter installScriptWriter = null;

        try {

            //open writer
            installScriptWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(installScript)));

            //write shell script header
            installScriptWriter.println("#!/bin/sh");
            installScriptWriter.println("#This script file is automatically generated, please do not edit.");
            installScriptWriter.println();

            //write installation commands
            installScriptWriter.println("osascript -e \"do shell script \\\"installer -pkg \\\\\\\"" + installer.getAbsolutePath() + "\\\\\\\" -target /\\\" with administrator privileges\" > /dev/null 2>&1");
            installScriptWriter.println("\"" + restartCommand + "\" &");

            //write cleanup
            installScriptWriter.println("rm \"" + installer.getAbsolutePath() + "\"; rm \"" + installScript.getAbsolutePath() + "\"; rmdir \"" + installer.getParentFile().getAbsolutePath() + "\"");

        } finally {
            //close writer
            if(installScriptWriter != null) installScriptWriter.close();
        }

        //return script
        return new String[] {"/bin/sh",installScript.getAbsolutePath()};

    }

    /**
     * Create a Linux installer script for Debian packages.
     * @return String array suitable for ProcessBuilder, a string array containing the installer script and its arguments.
     * @throws IOException
     */
    private String[] createDebianInstallerScript() throws IOException {

        //create installer script
        File installScript = new File(installer.getParentFile().getAbsolutePath() + File.separator + "update.sh");
        PrintWriter installScriptWriter = null;

        try {

            //open writer
            installScriptWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(installScript)));

            //write shell script header
            installScriptWriter.println("#!/bin/sh");
            installScriptWriter.println("#This script file is automatically generated, please do not edit.");
            installScriptWriter.println();

            //write installation commands
            installScriptWriter.println("/usr/bin/pkexec /usr/bin/dpkg -i \"" + installer.getAbsolutePath() + "\"");
            installScriptWriter.println("\"" + restartCommand + "\" &");

            //write cleanup
            installScriptWriter.println("rm \"" + installer.getAbsolutePath() + "\"; rm \"" + installScript.getAbsolutePath() + "\"; rmdir \"" + installer.getParentFile().getAbsolutePath() + "\"");

        } finally {
            //close writer
            if(installScriptWriter != null) installScriptWriter.close();
        }

        //return script
        return new String[] {"/bin/sh",installScript.getAbsolutePath()};

    }

    /**
     * Create a Linux installer script for Red Hat packages.
     * @return String array suitable for ProcessBuilder, a string array containing the installer script and its arguments.
     * @throws IOException
     */
    private String[] createRedhatInstallerScript() throws IOException {

        //create installer script
        File installScript = new File(installer.getParentFile().getAbsolutePath() + File.separator + "update.sh");
        PrintWriter installScriptWriter = null;

        try {

            //open writer
            installScriptWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(installScript)));

            //write shell script header
            installScriptWriter.println("#!/bin/sh");
            installScriptWriter.println("#This script file is automatically generated, please do not edit.");
            installScriptWriter.println();

            //write installation commands
            installScriptWriter.println("/usr/bin/pkexec /usr/bin/rpm -U \"" + installer.getAbsolutePath() + "\"");
            installScriptWriter.println("\"" + restartCommand + "\" &");

            //write cleanup
            installScriptWriter.println("rm \"" + installer.getAbsolutePath() + "\"; rm \"" + installScript.getAbsolutePath() + "\"; rmdir \"" + installer.getParentFile().getAbsolutePath() + "\"");

        } finally {
            //close writer
            if(installScriptWriter != null) installScriptWriter.close();
        }

        //return script
        return new String[] {"/bin/sh",installScript.getAbsolutePath()};

    }

    /**
     * Create a Windows installer script for executable packages.
     * @return String array suitable for ProcessBuilder, a string array containing the installer script and its arguments.
     * @throws IOException
     */
    private String[] createWindowsExecutableScript() throws IOException {

        //create installer script
        File installScript = new File(installer.getParentFile().getAbsolutePath() + File.separator + "install.bat");
        File elevateFile = extractElevate();
        PrintWriter installScriptWriter = null;

        try {

            //open writer
            installScriptWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(installScript)));

            //write shell script header
            installScriptWriter.println("@echo off");
            installScriptWriter.println("REM This batch file is automatically generated, please do not edit.");
            installScriptWriter.println();

            //write installation commands
            installScriptWriter.println("echo Installing update, please wait...");
            installScriptWriter.println("REM Execute Update Command");
            installScriptWriter.print('"' + elevateFile.getAbsolutePath() + '"');
            installScriptWriter.print(" -w ");
            installScriptWriter.print('"' + installer.getAbsolutePath() + '"');
            installScriptWriter.println(" -passive > nul 2>&1");
            installScriptWriter.println();

            //write restart command
            installScriptWriter.println("REM Restart Process");
            installScriptWriter.print("start /b \"\" \"");
            installScriptWriter.print(restartCommand);
            installScriptWriter.println("\"  > nul 2>&1");

            //write cleanup
            installScriptWriter.println("REM Cleanup");
            installScriptWriter.println("cd \\");
            installScriptWriter.println("del \"" + elevateFile.getAbsolutePath() + "\"");
            installScriptWriter.println("del \"" + installer.getAbsolutePath() + "\"");
            installScriptWriter.print("del \"" + installScript.getAbsolutePath() + "\" && ");
            installScriptWriter.println("rd \"" + installer.getParentFile().getAbsolutePath() + "\" && exit > nul 2>&1");

        } finally {
            //close writer
            if(installScriptWriter != null) installScriptWriter.close();
        }

        //return script
        return new String[] {"cmd","/c","start","/min",installScript.getAbsolutePath()};

    }

    /**
     * Create a Windows installer script for Windows Installer packages.
     * @return String array suitable for ProcessBuilder, a string array containing the installer script and its arguments.
     * @throws IOException
     */
    private String[] createWindowsInstallerScript() throws IOException {

        //create installer script
        File installScript = new File(installer.getParentFile().getAbsolutePath() + File.separator + "install.bat");
        File elevateFile = extractElevate();
        PrintWriter installScriptWriter = null;

        try {

            //open writer
            installScriptWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(installScript)));

            //write shell script header
            installScriptWriter.println("@echo off");
            installScriptWriter.println("REM This batch file is automatically generated, please do not edit.");
            installScriptWriter.println();

            //write installation commands
            installScriptWriter.println("echo Installing update, please wait...");
            installScriptWriter.println("REM Execute Update Command");
            installScriptWriter.print('"' + elevateFile.getAbsolutePath() + '"');
            installScriptWriter.print(" -w msiexec ");
            installScriptWriter.print('"' + installer.getAbsolutePath() + '"');
            installScriptWriter.println(" -passive > nul 2>&1");
            installScriptWriter.println();

            //write restart command
            installScriptWriter.println("REM Restart Process");
            installScriptWriter.print("start /b \"\" \"");
            installScriptWriter.print(restartCommand);
            installScriptWriter.println("\"  > nul 2>&1");

            //write cleanup
            installScriptWriter.println("REM Cleanup");
            installScriptWriter.println("cd \\");
            installScriptWriter.println("del \"" + elevateFile.getAbsolutePath() + "\"");
            installScriptWriter.println("del \"" + installer.getAbsolutePath() + "\"");
            installScriptWriter.print("del \"" + installScript.getAbsolutePath() + "\" && ");
            installScriptWriter.println("rd \"" + installer.getParentFile().getAbsolutePath() + "\" && exit > nul 2>&1");

        } finally {
            //close writer
            if(installScriptWriter != null) installScriptWriter.close();
        }

        //return script
        return new String[] {"cmd","/c","start","/min",installScript.getAbsolutePath()};

    }

    /**
     * Extracts elevate.exe to the filesystem and returns a reference to the executable.
     * @return extracted elevate.exe
     * @throws IOException
     */
    private File extractElevate() throws IOException {

        //create output file
        File elevateFile = new File(installer.getParentFile().getAbsolutePath() + File.separator + "elevate.exe");

        //open input stream
        InputStream in = null;

        try {

            //get resource file
            in = PackageInstallerMaker.class.getResourceAsStream("elevate.exe");

            //open output stream
            OutputStream out = null;

            try {

                //open output stream
                out = new BufferedOutputStream(new FileOutputStream(elevateFile));

                //copy content
                byte buffer[] = new byte[4096];
                int length;
                while ((length = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, length);
                }

            } finally {

                //close output stream
                if(out != null) {
                    try {out.close();} catch(IOException ex) {}
                }

            }

        } finally {

            //close input stream
            if(in != null) {
                try {in.close();} catch(IOException ex) {}
            }

        }

        return elevateFile;

    }

}
