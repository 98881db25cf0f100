package sdk.tfun.com.shwebview.login;

/**
 * The login window's own listener for an auto-login, which it shows in the welcome bar before the
 * result goes on to the game's LoginCallback.
 */
public interface AutoLoginListener extends LoginCallback {
}
