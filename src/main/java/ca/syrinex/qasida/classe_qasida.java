/*
 * Holds one qasida as strings: an id, the text fields (title, author, subject, source, body) and
 * the audio fields (link, duration, artist, text link, download). toString yields the "title
 * (author) [id]" row that list screens show and parse back, while equals and hashCode use only the
 * id, which must be numeric for hashing.
 */
package ca.syrinex.qasida;

public class classe_qasida {

    /**
     * Holds the record's index in its source JSON array as a string.
     */
    private String id;
	private String titre;
	private String auteur;
	private String sujet;
    private String source;
    private String body;
	private String audio_link;
	private String duree;
	private String artiste;
	private String text_link;
	private String download;

	// constructeur par défaut
	public classe_qasida(){
		 // "0" rather than empty keeps hashCode from failing on a default record.
		 this.id="0";
		 this.titre="";
		 this.auteur="";
		 this.sujet="";
		 this.source="";
		 this.body="";
		 this.audio_link="";
		 this.duree="";
		 this.artiste="";
		 this.text_link="";
		 this.download="";
	}
	public classe_qasida(String id, String titre, String auteur, String sujet, String source, String body, String audio_link, String duree, String artiste, String text_link, String download) {
		 this.id=id;
		 this.titre=titre;
		 this.auteur=auteur;
		 this.sujet=sujet;
		 this.source=source;
		 this.body=body;
		 this.audio_link=audio_link;
		 this.duree=duree;
		 this.artiste=artiste;
		 this.text_link=text_link;
		 this.download=download;
	}

	
	
	//getters et setters 
	public String getId(){
		return id;		
	}
	public String getTitre(){
		return titre;		
	}
	public String getAuteur(){
		return auteur;		
	}
	public String getSujet(){
		return sujet;		
	}

	public String getSource(){
		return source;		
	}
	
	public String getBody(){
		return body;		
	}

	public String getAudio_link(){
		return audio_link;		
	}
	public String getDuree(){
		return duree;		
	}
	public String getArtiste(){
		return artiste;		
	}
	public String getText_link(){
		return text_link;		
	}
	public String getDownload(){
		return download;		
	}

	public void setId(String id) {
		this.id=id;
	}
	public void setTitre(String titre) {
		this.titre=titre;
	}
	public void setAuteur(String auteur) {
		this.auteur=auteur;
	}
	public void setSujet(String sujet) {
		this.sujet=sujet;
	}
	public void setSource(String source) {
		this.source=source;
	}
	public void setBody(String body) {
		this.body=body;
	}
	public void setAudio_link(String audio_link) {
		this.audio_link=audio_link;
	}
	public void setDuree(String duree) {
		this.duree=duree;
	}
	public void setArtiste(String artiste) {
		this.artiste=artiste;
	}
	public void setText_link(String text_link) {
		this.text_link=text_link;
	}
	public void setDownload(String download) {
		this.download=download;
	}
	
	@Override
	public String toString() {
		// With titre "Al Hamd", auteur "Ali" and id "7" this gives "Al Hamd (Ali) [7]"; trim only
		// removes whitespace at the ends.
		return (this.titre + " (" +this.auteur+") ["+this.id+"]" ).trim() ; 
	}
	public int compareTo(Object o){
	   // Orders by title using case-sensitive String.compareTo; an argument of another type throws
	   // ClassCastException.
	   return this.titre.compareTo(((classe_qasida)o).titre);
	  }

	@Override
	public boolean equals(Object o) {
		   if (this == o) { return true;  }
		   if (!(o instanceof classe_qasida)) {  return false;  }

		   classe_qasida q = (classe_qasida) o;
		   // Records with the same id are equal whatever their other fields, so a text record and
		   // an audio record from the same array index compare equal.
		   return this.id.equals(q.getId());
		  }

	@Override
	public int hashCode() {
		// A non-numeric id throws NumberFormatException; equal ids give equal hashes, as equals
		// requires.
		return Integer.parseInt(this.id);
	}
}
