/*
 * Builds the Intent for CastellActivity from the captured files, player JSON, game id and optional
 * network room, then starts it through the activity's launcherSettings. create copies every
 * captured value into a new instance bound to the given continuation. invoke runs that copy at
 * once with Unit. invokeSuspend has no suspension point, so the whole body runs in one call. The
 * license is read from the activity's CloudClient at launch time, not when the task is built.
 */
package app.castell.bridge;

import android.content.Intent;

import com.velvorix.fmcastellmods.CastellActivity;
import com.velvorix.fmcastellmods.MainActivity;

import java.io.File;

import kotlin.Pair;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import org.json.JSONObject;

/** Arma el Intent con los datos del juego, la licencia y la sala de red, y lanza CastellActivity. */
public final class GameLaunchTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final File gameFile;
    public final File cardFile;
    public final JSONObject playerInfo;
    public final String gameId;
    /**
     * ownCardFile, modDataFile and networkInfo may be null, and each null one leaves its extras
     * out.
     */
    public final File ownCardFile;
    public final File modDataFile;
    public final JSONObject networkInfo;
    public GameLaunchTask(MainActivity activity, File gameFile, File cardFile, JSONObject playerInfo, String gameId, File ownCardFile, File modDataFile, JSONObject networkInfo, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.gameFile = gameFile;
        this.cardFile = cardFile;
        this.playerInfo = playerInfo;
        this.gameId = gameId;
        this.ownCardFile = ownCardFile;
        this.modDataFile = modDataFile;
        this.networkInfo = networkInfo;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        MainActivity mainActivity = this.activity;
        return new GameLaunchTask(mainActivity, this.gameFile, this.cardFile, this.playerInfo, this.gameId, this.ownCardFile, this.modDataFile, this.networkInfo, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        return ((GameLaunchTask) create(value, (kotlin.coroutines.Continuation)continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        app.mods.util.ModFiles.throwOnFailure(result);
        Intent intent = new Intent(this.activity, CastellActivity.class).putExtra("juego", this.gameFile.getAbsolutePath()).putExtra("tarjeta", this.cardFile.getAbsolutePath());
        File ownCard = this.ownCardFile;
        if (ownCard != null) {
            intent.putExtra("tarjetaPropia", ownCard.getAbsolutePath());
        }
        // optString without a default returns an empty string. A playerInfo without nombre
        // therefore sends the game id as the name, and one without version sends an empty version.
        Intent launchIntent = intent.putExtra("nombre", this.playerInfo.optString("nombre", this.gameId)).putExtra("id", this.gameId).putExtra("version", this.playerInfo.optString("version"));
        CloudClient modManager = this.activity.cloud;
        Pair cloudLicense = modManager.getLicense();
        // licencia is sent only when the pair and its first value are both non-null. The second
        // value is never read.
        if (cloudLicense != null) {
            String license = (String) cloudLicense.getFirst();
            if (license != null) {
                launchIntent.putExtra("licencia", license);
            }
        }
        File modData = this.modDataFile;
        if (modData != null) {
            launchIntent.putExtra("datosMod", modData.getAbsolutePath());
        }
        JSONObject network = this.networkInfo;
        if (network != null) {
            launchIntent.putExtra("redSala", network.optString("sala"));
            // Missing keys fall back to rol 1 and espera 0. The string extras fall back to empty
            // strings.
            launchIntent.putExtra("redRol", network.optInt("rol", 1));
            launchIntent.putExtra("redServidor", network.optString("servidor"));
            launchIntent.putExtra("redEspera", network.optInt("espera", 0));
            launchIntent.putExtra("redRival", network.optString("rival"));
            launchIntent.putExtra("redNombre", network.optString("nombre"));
            launchIntent.putExtra("redPase", network.optString("pase"));
            String rules = network.optString("reglas");
            // An empty or missing reglas is left out rather than sent empty.
            if (rules.length() > 0) {
                launchIntent.putExtra("redReglas", network.optString("reglas"));
            }
            // The mode, the two photos and the decks are sent only for modo rival or lockstep. Any
            // other modo sends none of them.
            if (kotlin.jvm.internal.Intrinsics.areEqual(network.optString("modo"), "rival") || kotlin.jvm.internal.Intrinsics.areEqual(network.optString("modo"), "lockstep")) {
                launchIntent.putExtra("redModo", network.optString("modo"));
                launchIntent.putExtra("redMiFoto", network.optString("miFoto"));
                launchIntent.putExtra("redSuFoto", network.optString("suFoto"));
                String decks = network.optString("barajas");
                if (decks.length() <= 0) {
                    decks = null;
                }
                if (decks != null) {
                    launchIntent.putExtra("redBarajas", decks);
                }
                if (network.has("barajaUltima")) {
                    // Sent only when the key exists. A value that optInt cannot read as a number
                    // becomes -1.
                    launchIntent.putExtra("redBarajaUltima", network.optInt("barajaUltima", -1));
                }
            }
        }
        this.activity.launcherSettings.launch(launchIntent);
        return kotlin.Unit.INSTANCE;
    }
}
