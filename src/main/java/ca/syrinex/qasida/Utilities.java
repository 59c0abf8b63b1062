package ca.syrinex.qasida;

public class Utilities {

	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
 
		// Convertir total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   // Milliseconds past whole hours divided by one minute; for example 3725000 ms gives 1
		   // hour, 2 minutes, 5 seconds, shown as "1:2:05".
		   int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		   int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		   // Ajouter les heures si >0
		   if(hours > 0){
			   finalTimerString = hours + ":";
		   }
		   
		   // Preparing the timer minutes:secondes
		   if(seconds < 10){
			   secondsString = "0" + seconds;
		   }else{
			   secondsString = "" + seconds;}
		   
		   finalTimerString = finalTimerString + minutes + ":" + secondsString;
 
		// le resultat en Hours:Minutes:Seconds
		return finalTimerString;
	}
	
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
 
		// Both durations are cut to whole seconds; a total under 1000 ms gives 0, and the division
		// below then yields NaN or infinity, which intValue turns into 0 or Integer.MAX_VALUE.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
 
		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;
 
		// return percentage
		return percentage.intValue();
	}
	
	/**
	 * Function to change progress to timer
	 * @param progress pourcentage de progression
	 * @param totalDuration
	 * retourner le temps actuelle en milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// Converted to whole seconds first, so the result is always a multiple of 1000; for
		// example progress 50 of 125500 ms gives 62000.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
		// return current duration en milliseconds
		return currentDuration * 1000;
	}
}
