package unnamed;

public class InviteLinkParser {
    public InviteLinkParser(){}
    /**
     * Scans lines for the accept, decline and maybe entries and stops once all three are found. An
     * entry that is never found stays null.
     */
    public InviteLinks parseInviteLinks(String body){
        InviteLinks links =  this.new InviteLinks();
        String[] lines = body.split("\n");
        for(int i = 0; i < lines.length; i++){
            String line = lines[i];
            // When a prefix appears more than once, the last match before the early stop wins.
            if(line.startsWith("Accept =E2=80=93")){
                links.accept = this.extractLink(lines, i);
            }else if(line.startsWith("Decline =E2=80=93")){
                links.decline = this.extractLink(lines, i);
            }else if(line.startsWith("Maybe =E2=80=93")){
                links.maybe = this.extractLink(lines, i);
            }
            if(links.maybe != null && links.decline != null && links.accept != null){
                break;
            }
        }
        return links;
    }

    /**
     * The line must contain "http", or indexOf gives -1 and substring throws. The body's lines end in
     * CRLF: lines ending in a soft line break "=\r" continue on the next line with those two
     * characters dropped, and the final line loses its "\r". For example, "httpA=\r" followed by
     * "B=3DC\r" gives "httpAB=C".
     */
    public final String extractLink(String[] lines, int index){
        String firstLine = lines[index];
        String link = firstLine.substring(firstLine.indexOf("http"));
        if(firstLine.endsWith("=\r")){
            link = link.substring(0, link.length() - 2);
            for(int i = index + 1; i < lines.length; i++){
                String line = lines[i];
                if(line.endsWith("=\r")){
                    link += line.substring(0, line.length() - 2);
                }else{
                    link += line.substring(0, line.length() - 1);
                    break;
                }
            }
        }else{
            link = link.substring(0, link.length() - 1);
        }
        // Turns every =3D escape back into a plain equals sign.
        link = link.replaceAll("=3D", "=");
        return link;
    }


    public class InviteLinks{
        public String accept;
        public String decline;
        public String maybe;

        public InviteLinks() {
        }
    }
}
