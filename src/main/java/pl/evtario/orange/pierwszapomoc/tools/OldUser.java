/*
 * Jackson model of the legacy user JSON root, whose "Users" array becomes the list of Users that
 * ConvertData.importOldUsers walks.
 */
package pl.evtario.orange.pierwszapomoc.tools;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OldUser {

    @JsonProperty("Users")
    private List<Users> Users;

    @JsonProperty("Users")
    public List<Users> getUsers() {
        return Users;
    }

    @JsonProperty("Users")
    public void setUsers(List<Users> Users) {
        this.Users = Users;
    }
}
