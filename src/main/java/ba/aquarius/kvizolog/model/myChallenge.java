/*
 * Holds one challenge between the current player and an opponent as plain strings, and turns the
 * two readiness flags into a status label. It also replaces a name stored as the literal text
 * "null" with a default player label.
 */
package ba.aquarius.kvizolog.model;

public class myChallenge {



    /**
     * The no-argument constructor leaves name as "ola" and every other field null; neither
     * constructor sets status.
     */
    String id, tokeni, me, battle, user, name = "ola", meReady, himReady, status, date;



    public myChallenge(){


    };

    public myChallenge(String id, String tokeni, String me, String battle, String user, String name, String meReady, String himReady, String date) {
        this.id = id;
        this.tokeni = tokeni;
        this.me = me;
        this.battle = battle;
        this.user = user;
        this.name = name;
        this.meReady = meReady;
        this.himReady = himReady;
        this.date = date;
    }

    // SETTERS

    public void setID(String id) {
        this.id = id;
    }
    public String getID() {
        return id;
    }

    public void setTokeni(String tokeni) {
        this.tokeni = tokeni;
    }
    public String getTokeni() {
        return tokeni;
    }

    public void setMe(String me) {
        this.me = me;
    }
    public String getMe() {
        return me;
    }
    public void setBattle(String battle) {
        this.battle = battle;
    }
    public String getBattle() {
        return battle;
    }
    public void setUser(String user) {
        this.user = user;
    }
    public String getUser() {
        return user;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * name must be non-null here, since equals is called on it; a "null" text value is overwritten
     * in the field, so later calls return the default label too.
     */
    public String getName() {
        if(name.equals("null")){
            name = "Kvizolog igrač";
        }
        return name;
    }
    public void setMeReady(String meReady) {
        this.meReady = meReady;
    }
    public String getMeReady() {
        return meReady;
    }
    public void setHimReady(String himReady) {
        this.himReady = himReady;
    }
    public String getHimReady() {
        return himReady;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getDate() {
        return date;
    }
    //STATUSI IZAZVANOG


    public String getStatus() {
        if(himReady.contains("1") && meReady.contains("0")) {
            status = "te izaziva na dvoboj";
        }
        if(himReady.contains("0") && meReady.contains("1")) {
            status = "Igrač još nije završio igru";
        }
        if(himReady.contains("0") && meReady.contains("0")){
            status = "Igra spremna";
        }
        if(himReady.contains("1") && meReady.contains("1")){
            status = "Oba igrača su završila igru.";
        }
        return status;
    }

}
