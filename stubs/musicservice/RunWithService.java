/*
 * STAND-IN for the music service: the launcher of the README's start command. It starts the
 * stand-in music service (MusicService) on the port of the JAD's Music-Host, then runs the
 * emulator main class named by its first argument with the other arguments.
 * Usage: java musicservice.RunWithService <emulator main class> <emulator arguments...>
 */
package musicservice;

import java.util.Arrays;

public final class RunWithService {
    public static void main(String[] args) throws Exception {
        String jad = "music.jad";
        for (int i = 1; i + 1 < args.length; i++) {
            if (args[i].equals("--propertiesjad")) {
                jad = args[i + 1];
            }
        }
        int port = MusicService.portOf(jad);
        MusicService.startOnce(port);
        System.out.println("music service stand-in on 127.0.0.1:" + port);
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
