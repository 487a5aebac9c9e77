/*
 * Holds one game row and renders it as caret-separated text or as JSON, turning inning-state words
 * into arrow markup along the way.
 */
package com.torrinex.pickthestick.database.Record;

import org.json.JSONObject;

public record gameRec(
        int gameId,
        String gameStatus,
        String startTime,
        int homeTeam,
        int awayTeam,
        String gameDate,
        String gameType,
        String innTxt) {
    
    /**
     * Overrides the generated accessor, so every call to innTxt(), including the one in message(),
     * returns HTML icon tags instead of the raw text. The longer words are replaced first: "Bottom
     * 5th" becomes the down_arrow tag followed by " 5th", whereas replacing "Bot" first would
     * leave "tom" behind.
     */
    public String innTxt(){
        return innTxt.replace("Top","<i class=\"arrow up_arrow\"></i>")
                     .replace("Bottom","<i class=\"arrow down_arrow\"></i>")
                     .replace("Middle","<i class=\"arrow left_arrow\"></i>")
                     .replace("End","<i class=\"arrow\"></i>")
                     .replace("Bot","<i class=\"arrow down_arrow\"></i>")
                     .replace("Mid","<i class=\"arrow left_arrow\"></i>");
    }
    
    public JSONObject toJson(){
        JSONObject retVal=new JSONObject();
        // Reads the raw field, not the overriding accessor; a blank value becomes "--".
        String it=innTxt.isBlank() ? "--" : innTxt;
        // Uses numeric HTML entities instead of the icon tags, again replacing Bottom and Middle
        // before their short forms; unlike innTxt(), it leaves End unchanged.
        it=it.replace("Top","&#8593;").replace("Bottom","&#8595;").replace("Middle","&#8596;").replace("Bot","&#8595;").replace("Mid","&#8596;");
        
        return retVal.put("gameId", this.gameId)
                .put("gameStatus", this.gameStatus)
                .put("startTime", this.startTime)
                .put("homeTeam", this.homeTeam)
                .put("awayTeam",this.awayTeam)
                .put("gameDate", this.gameDate)
                .put("gameType", this.gameType)
                .put("innTxt",it)
                ;
    }
    
    /**
     * Joins the eight components with '^'; the inning text comes from the overriding accessor, so
     * it carries the icon markup.
     */
    public String message() {
        return String.format("%d^%s^%s^%d^%d^%s^%s^%s",
                this.gameId(),
                this.gameStatus(),
                this.startTime(),
                this.homeTeam(),
                this.awayTeam(),
                this.gameDate(),
                this.gameType(),
                this.innTxt()
        );
    }
}
