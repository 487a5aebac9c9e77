/*
 * Reads and writes the user table: it loads one row into the shared record ur by name or by id,
 * lists every userId, creates inactive users with a random activation key, activates them with
 * that key, and checks or changes passwords. Passwords go through encryption.encrypt before they
 * are stored or compared, so validate and updatePassword match only what createUser stored. toJson
 * reads ur, so a get call or the full constructor must come first.
 */
package com.torrinex.pickthestick.database;

import com.torrinex.pickthestick.config.encryption;
import com.torrinex.pickthestick.database.MySql.Server;
import com.torrinex.pickthestick.database.Record.userRec;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class User extends Server {
    public static String txt = "";
    public final static String tblName = "user";
    public userRec ur = null;
    public User() { txt = ""; }
    /**
     * Argument d becomes isAdmin, c becomes isActive and k the activation key, matching the column
     * order that get uses. The userId is set to 0, and the password is stored in ur as given, with
     * no encryption.
     */
    public User(String u, String p, String f, String l, String e,int d, int c,String k) {
        this();
        ur = new userRec(u,p,f,l,e,d,c,k,0);
    }
    
    public ArrayList<Integer> getAll() {
        ArrayList<Integer> retVal = new ArrayList<>();
        connect();
        String sql = String.format("SELECT userId FROM `%s` ",tblName);
        openStatement(sql);
        select();
        try { 
            while(rs.next()) { retVal.add(rs.getInt("userId")); }
        }
        catch(Exception ex) { txt = "ERROR::[pickRec.get()]"+ex.getMessage();
                              // The sentinel -1 is added after any ids already read, so a failure
                              // after reading ids 3 and 7 returns [3, 7, -1].
                              retVal.add(-1);
                              System.out.println(txt);
                              return retVal;} 
        finally {close();}
        return retVal;   
    }
    
    public void get(String u) {
        connect();
        String sql = String.format("SELECT * FROM `%s`  WHERE userName = ?",tblName);
        System.out.println(sql);
        openStatement(sql, u);
        select();
        try {
            // With no match, ur becomes a record named USERNOTFOUND whose flags and id are 0.
            // get(int) uses -1 for the same fields, so callers test the user name rather than the
            // id.
            if (rs.next()) {
                ur = new userRec( rs.getString("userName"),
                    rs.getString("password"),
                    rs.getString("firstName"),
                    rs.getString("lastName"),
                    rs.getString("emailAddress"),
                    rs.getInt("isAdmin"),
                    rs.getInt("isActive"),
                    rs.getString("activationKey"),
                    rs.getInt("userId"));
            }
            else { ur = new userRec("USERNOTFOUND","","","","",0,0,"",0); }
        }
        catch(Exception ex) { txt = "ERROR::[pickRec.get()]"+ex.getMessage();
                              // On an exception ur keeps its previous value, which is null on a
                              // freshly built User.
                              System.out.println(txt); }
        finally {close();}
    }
    public void get(int i) {
        connect();
        String sql = String.format("SELECT * FROM `%s`  WHERE userId = %d",tblName,i);
        System.out.println(sql);
        openStatement(sql);
        select();
        try { if (rs.next()) { ur = new userRec( rs.getString("userName"),
                                                   rs.getString("password"),
                                                   rs.getString("firstName"),
                                                   rs.getString("lastName"),
                                                   rs.getString("emailAddress"),
                                                   rs.getInt("isAdmin"),
                                                   rs.getInt("isActive"),
                                                   rs.getString("activationKey"),
                                                   rs.getInt("userId"));    }
            else { ur = new userRec("USERNOTFOUND","","","","",-1,-1,"",-1); }
        }
        catch(Exception ex) { txt = "ERROR::[pickRec.get()]"+ex.getMessage();
                              System.out.println(txt); }
        finally {close();}
    }
    
    /**
     * used on registration to activate the user
     * @param u username
     * @param k activation key
     * @return true on success
     */
    public Boolean activate(String u, String k) {
        // Only a row whose name and key both match is updated, so a wrong key changes nothing. The
        // method returns whatever upsert reports.
        String sql = String.format("UPDATE %s SET isActive=1 WHERE userName=? AND activationKey = ?",tblName);
        connect();
        openStatement(sql, u, k);
        Boolean retVal = upsert();
        close();
        return retVal;
    }
    
    /**
     * create the user 
     * @param u username
     * @param p password
     * @param f first
     * @param l last
     * @param e email
     * @return the uuid registration code if successful, empty otherwise
     */
    public String createUser(String u,String p, String f, String l, String e) {
        // The random key is both stored and returned, and the caller passes it back to activate.
        // The new row starts with isAdmin 0 and isActive 0.
        UUID    uuid = UUID.randomUUID();
        p = encryption.encrypt(p);
        String sql = String.format("INSERT INTO %s (userName,password,firstName,lastName,emailAddress,isAdmin,isActive,activationKey)"
                +"VALUES (?,?,?,?,?,0,0,?)",tblName);
        connect();
        openStatement(sql, u, p, f, l, e, uuid.toString());
        Boolean retVal = upsert();
        close();
        // An empty string signals failure, so a caller tests for emptiness rather than for null.
        return retVal ? uuid.toString() : "";
    }
    
    /**
     * check whether the userName/password match up
     * @param u user name
     * @param p password
     * @return true when a matching user exists, false otherwise
     */
    public Boolean validate(String u, String p) {
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE userName=? AND password = ?",tblName);
        connect();
        openStatement(sql, u, encryption.encrypt(p));
        select();
        boolean retVal;
        try { 
            System.out.println(sql);
            rs.next();
            // COUNT(*) always yields exactly one row, so rs.next() succeeds on any query that ran.
            // Any count above zero counts as a match, including a count of 2 when names repeat.
            retVal = rs.getInt(1) != 0 ;
            System.out.println(rs.getInt(1) + "::"+ retVal);            
        }
        catch(Exception ex) { 
            System.out.println(ex.getMessage());                
            retVal = false; 
        } 
        finally {close();}
        return retVal;
    }

    public Boolean updatePassword(String u, String p) {
        String sql = String.format("UPDATE %s SET password = ? WHERE userName = ?",tblName);
        connect();
        // Encrypts the new password the same way as createUser, so that validate still matches
        // afterwards.
        openStatement(sql, encryption.encrypt(p), u);
        Boolean retVal = upsert();
        close();
        return retVal;
    }
    public JSONObject toJson() { return ur.toJson(); }    
    public JSONObject toJsonDecrypted() { return ur.toJsonDecrypted(); }
    
}
