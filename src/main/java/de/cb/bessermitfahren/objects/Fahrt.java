/*
 * A plain holder of one ride's values, filled one by one through its setters and read back through
 * its getters; it checks nothing and keeps whatever it is given, null included.
 */
package de.cb.bessermitfahren.objects;

/** One ride of a search result. */
public class Fahrt {
	/**
	 * The id is what FahrtPagerFragment passes to FahrtFragment.newInstance for each page, so it
	 * picks which ride a page loads.
	 */
	private long id;
	/**
	 * status and plaetze_gesamt can be set but have no getter here, so nothing reads them through
	 * this class.
	 */
	private int status, plaetze_frei, plaetze_gesamt;
	/**
	 * Times, price and contact details stay unparsed strings; festnetznummer, like status, is only
	 * ever set.
	 */
	private String from, to, startzeit, ankunftszeit, preis, handynummer, festnetznummer, email,
			datum;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getStartzeit() {
		return startzeit;
	}
	public void setStartzeit(String startzeit) {
		this.startzeit = startzeit;
	}
	public String getAnkunftszeit() {
		return ankunftszeit;
	}
	public void setAnkunftszeit(String ankunftszeit) {
		this.ankunftszeit = ankunftszeit;
	}
	public String getPreis() {
		return preis;
	}
	public void setPreis(String preis) {
		this.preis = preis;
	}
	public int getPlaetze_frei() {
		return plaetze_frei;
	}
	public void setPlaetze_frei(int plaetze_frei) {
		this.plaetze_frei = plaetze_frei;
	}
	public void setPlaetze_gesamt(int plaetze_gesamt) {
		this.plaetze_gesamt = plaetze_gesamt;
	}
	public String getHandynummer() {
		return handynummer;
	}
	public void setHandynummer(String handynummer) {
		this.handynummer = handynummer;
	}
	public void setFestnetznummer(String festnetznummer) {
		this.festnetznummer = festnetznummer;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getDatum() {
		return datum;
	}
	public void setDatum(String datum) {
		this.datum = datum;
	}
}
