/*
 * Wraps one file or directory URL, given to the constructor, in short-lived read-only
 * FileConnection sessions. Each public method opens the connection, does one query, listing or
 * read, then closes it, so no connection stays open between calls and the calls can come in any
 * order. Failures are swallowed: the queries answer false, the listings return an empty array and
 * the byte read returns null. The three listings share one pattern: gather matching entry names
 * from list, close, then cut a fixed suffix off each name.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class lFile {

    /**
     * Set only between abre(int) and fechar(); null while closed or after a failed open.
     */
    private FileConnection connection = null;

    /**
     * The URL handed to Connector.open for every session; it is fixed at construction.
     */
    private String sArq = null;

    public lFile( String arquivo ) {
        sArq = arquivo;
    }

    /**
     * If connection is already null, the NullPointerException is caught, so this can follow a
     * failed open.
     */
    private void fechar() {
        try {
            connection.close();
            connection = null;
        } catch( Exception e ) {
        }
    }

    /**
     * Any failure in Connector.open, including a connection that is not a FileConnection and so
     * fails the cast, leaves connection null for callers to check.
     */
    private void abre( int mode ) {
        try {
            connection = ( FileConnection )Connector.open( sArq, mode );
        } catch( Exception e ) {
            connection = null;
        }
    }

    private void openReadMode() {
        abre( Connector.READ );
    }

    /**
     * True only when the URL opens and names an existing directory; files, missing paths and
     * failed opens all give false.
     */
    public final boolean abre() {
        boolean ret = false;
        openReadMode();
        if( connection != null ) {
            ret = connection.isDirectory();
            fechar();
        }
        return ret;
    }

    /**
     * A failed open also gives false, so it cannot be told apart from a missing path.
     */
    public final boolean existe() {
        boolean ret = false;
        openReadMode();
        if( connection != null ) {
            ret = connection.exists();
            fechar();
        }
        return ret;
    }

    public final String[] listar() {
        Vector v;
        String s;
        Enumeration e;
        String[] sArray = new String[ 0 ];
        openReadMode();
        try {
            if( connection != null ) {
                v = new Vector();
                // Passing true includes hidden entries; the sArq URL must name a directory or list
                // throws and an empty list is returned.
                e = connection.list( "*", true );
                while( e.hasMoreElements() ) {
                    s = e.nextElement() + "";
                    // only folders are listed, such as the skins and boots; files are left out
                    if( s.endsWith( "/" ) ) {
                        v.addElement( s );
                    }
                }
                fechar();
                // The array is built only after a full listing, so an exception while listing
                // leaves the empty array to be returned.
                sArray = new String[ v.size() ];
                for( int i = 0; i < v.size(); i++ ) {
                    s = v.elementAt( i ) + "";
                    // drop the folder's trailing slash
                    sArray[ i ] = s.substring( 0, s.length() - 1 );
                }
            }
        } catch( Exception e2 ) {
            fechar();
        }
        return sArray;
    }

    /**
     * Folder entries end in "/" and so never match the extension test.
     */
    public final String[] listarSki() {
        Vector v;
        String s;
        Enumeration e;
        String[] sArray = new String[ 0 ];
        openReadMode();
        try {
            if( connection != null ) {
                v = new Vector();
                e = connection.list( "*", true );
                while( e.hasMoreElements() ) {
                    s = e.nextElement() + "";
                    // The test trims and upper-cases the name, so "Red.ski" and "RED.SKI" both
                    // match, and "Red.ski" comes back as "Red".
                    if( s.trim().toUpperCase().endsWith( ".SKI" ) ) {
                        v.addElement( s );
                    }
                }
                fechar();
                sArray = new String[ v.size() ];
                for( int i = 0; i < v.size(); i++ ) {
                    s = v.elementAt( i ) + "";
                    // drop the file extension
                    sArray[ i ] = s.substring( 0, s.length() - 4 );
                }
            }
        } catch( Exception e2 ) {
            fechar();
        }
        return sArray;
    }

    /**
     * Same steps as listarSki with the .PKG extension, so "base.pkg" is returned as "base".
     */
    public final String[] listarPkg() {
        Vector v;
        String s;
        Enumeration e;
        String[] sArray = new String[ 0 ];
        openReadMode();
        try {
            if( connection != null ) {
                v = new Vector();
                e = connection.list( "*", true );
                while( e.hasMoreElements() ) {
                    s = e.nextElement() + "";
                    if( s.trim().toUpperCase().endsWith( ".PKG" ) ) {
                        v.addElement( s );
                    }
                }
                fechar();
                sArray = new String[ v.size() ];
                for( int i = 0; i < v.size(); i++ ) {
                    s = v.elementAt( i ) + "";
                    // drop the file extension
                    sArray[ i ] = s.substring( 0, s.length() - 4 );
                }
            }
        } catch( Exception e2 ) {
            fechar();
        }
        return sArray;
    }

    public final byte[] ler() {
        byte[] bRetorno = null;
        DataInputStream dis = null;
        try {
            openReadMode();
            // When the open failed, connection is null and the NullPointerException here lands in
            // the catch, which returns null.
            bRetorno = new byte[ ( int )connection.fileSize() ];
            dis = connection.openDataInputStream();
            // A single read may return fewer bytes than the file holds, so it reads until the
            // buffer is full. The int cast assumes the file fits in an int-sized array.
            dis.readFully( bRetorno );
            dis.close();
            fechar();
        } catch( Exception e ) {
            bRetorno = null;
            // dis is still null if the failure came before the stream opened; the inner catch
            // absorbs that.
            try {
                dis.close();
            } catch( Exception e2 ) {
            }
            fechar();
        }
        return bRetorno;
    }

    /**
     * The connection is closed once the stream is open; it is held until the caller closes the
     * stream.
     */
    public final InputStream openInputStream() {
        InputStream is = null;
        openReadMode();
        try {
            if ( connection != null ) {
                is = connection.openInputStream();
            }
        } catch( Exception e2 ) {
        }
        // Runs whether or not the stream opened; the result is null when the open failed or
        // openInputStream threw.
        fechar();
        return is;
    }
}
