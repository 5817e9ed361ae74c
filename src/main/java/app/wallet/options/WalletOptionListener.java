/*
 * Callback that receives the wallet option whose row was tapped.
 */
package app.wallet.options;

public interface WalletOptionListener {
    void onOptionClicked(WalletOption item);
}
