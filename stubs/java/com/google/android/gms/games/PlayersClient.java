// Stand-in for Google Play Games' PlayersClient: the current player is derived from the
// signed-in account (id "g" + account id, display name of the account).
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        Task<Player> task = new Task<>();
        if (account == null) {
            task.complete(null, new IllegalStateException("not signed in"));
        } else {
            task.complete(new Player("g" + account.getId(), account.getDisplayName(), account.getEmail()), null);
        }
        return task;
    }
}
