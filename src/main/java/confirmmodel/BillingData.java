/*
 * Gson fills these fields by name from the billing JSON returned by ConfirmService. The class has
 * no setters, so the app only reads it, and any field the JSON leaves out stays null. Every value
 * is kept as a string.
 */
package confirmmodel;

/** How the contract is paid: the payer, and the card (CC) or the bank account (DC). */
public class BillingData {

    private String cpf;
    private String name;
    private String cardBrand;
    private String cardLastDigits;
    private String expirationMonth;
    private String expirationYear;
    private String bank;
    private String accountNumber;
    private String accountDigit;

    public String getCpf() {
        return cpf;
    }

    public String getName() {
        return name;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCardLastDigits() {
        return cardLastDigits;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getBank() {
        return bank;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountDigit() {
        return accountDigit;
    }
}
