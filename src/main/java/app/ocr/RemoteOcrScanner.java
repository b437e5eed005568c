package app.ocr;

import app.scoring.GameType;
import app.scoring.LanguageRules;
import app.scoring.WwfVariant;

import app.core.AnalyticsLogger;
import app.core.NonceHelper;

import app.board2.BoardType;
import app.board2.Tile;

import app.log.AbstractSolver;
import app.log.BitmapUtils;
import app.log.ScreenInsets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.sytetor.zenrador.common.screenshot.UnknownTile;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a screenshot to the remote OCR service and fills board, rack, style and pending unknown
 * tiles from the JSON reply. Every failure reaches the caller as SolverException.
 */
public class RemoteOcrScanner extends AbstractSolver {
	// The family of games the screenshot comes from, derived from the selected product
	private GameFamily gameFamily;

	// The int variant is sent to the server as "game_type".
	// For WWF, this is the index of WwfGameType
	// For Scrabble, this is the index of ScrabbleVariant
	// For all other games, it's set to zero
	private int variant;

	/**
	 * The variant is fixed here; a WWF version switch saved by parseResponse does not update this
	 * field.
	 */
	public RemoteOcrScanner(Context context, LanguageRules rules, GameType product, WwfVariant wwfVersion) {
		super(context, rules);

		gameFamily = GameFamily.fromProduct(product);
		variant = GameFamily.variantIndex(gameFamily, wwfVersion, context);
	}
	
	/**
	 * Any exception in the try block, including a SolverException from parseResponse or a bad
	 * response, is rethrown as a new SolverException.
	 */
	@SuppressWarnings("deprecation")
	private void uploadScreenshot(int sNonce, int cNonce, String computedHash, Bitmap bitmap, float density) throws SolverException {
		HttpURLConnection httpConnection = null;							 						    
		DataOutputStream dos = null;
		InputStream is = null;
		BufferedReader reader = null;
        
		// Multipart parts must each start with "--" plus the same boundary given in the
		// Content-Type header, and the body must end with "--boundary--". A mismatch leaves the
		// server unable to split the fields.
		String lineEnd = "\r\n";
		String boundary =  "unique-consistent-string";

		try
		{
			// the URL
			URL url = new URL("https://api.ocr-service.example/wordbreakerocr/parse");
			httpConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection()) ;
			httpConnection.setUseCaches(false);
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			// Connecting is bounded at 5000 ms and waiting for the reply at 30000 ms.
			httpConnection.setConnectTimeout(5000);
			httpConnection.setReadTimeout(30000);

			// headers
	        httpConnection.setRequestMethod("POST");
	        httpConnection.setRequestProperty("Connection", "Keep-Alive"); 
	        httpConnection.setRequestProperty("Cache-Control", "no-cache"); 
	        httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		        
	        // writeBytes keeps only the low byte of each char, so every text part, including the
	        // hash, must be ASCII.
	        dos = new DataOutputStream( httpConnection.getOutputStream() );
	        
	        // Density
	        dos.writeBytes(String.format(Locale.US, "--%s\r\n", boundary));
	   	 	dos.writeBytes(String.format(Locale.US, "Content-Disposition: form-data; name=%s\r\n\r\n", "density"));
	   	 	// Locale.US keeps a '.' decimal separator on every device; a density of 2.625 is sent
	   	 	// as "2.625000".
	   	 	dos.writeBytes(String.format(Locale.US, "%f\r\n", density));
	   	 	
	   	 
	   	 	// Now, write the game variation
	   	 	dos.writeBytes(String.format(Locale.US, "--%s\r\n", boundary));
	   	 	dos.writeBytes(String.format(Locale.US, "Content-Disposition: form-data; name=%s\r\n\r\n", "game_type"));
	   	 	dos.writeBytes(String.format(Locale.US, "%d\r\n", variant));

	   	 	// Let the back-end know what game family the screenshot comes from
	   	 	dos.writeBytes(String.format(Locale.US, "--%s\r\n", boundary));
	   	 	dos.writeBytes(String.format(Locale.US, "Content-Disposition: form-data; name=%s\r\n\r\n", "main_game_type"));
	   	 	// The ordinal is the wire value, so reordering GameFamily changes what the server
	   	 	// receives.
	   	 	dos.writeBytes(String.format(Locale.US, "%d\r\n", gameFamily.ordinal()));
	   	 	
	   	 	// Next, our nonces
	   	 	dos.writeBytes(String.format(Locale.US, "--%s\r\n", boundary));
	   	 	dos.writeBytes(String.format(Locale.US, "Content-Disposition: form-data; name=%s\r\n\r\n", "sNonce"));
	   	 	dos.writeBytes(String.format(Locale.US, "%d\r\n", sNonce));

	   	 	dos.writeBytes(String.format(Locale.US, "--%s\r\n", boundary));
	   	 	dos.writeBytes(String.format(Locale.US, "Content-Disposition: form-data; name=%s\r\n\r\n", "cNonce"));
	   	 	dos.writeBytes(String.format(Locale.US, "%d\r\n", cNonce));
	   	 	
	   	 	dos.writeBytes(String.format(Locale.US, "--%s\r\n", boundary));
	   	 	dos.writeBytes(String.format(Locale.US, "Content-Disposition: form-data; name=%s\r\n\r\n", "key"));
	   	 	dos.writeBytes(String.format(Locale.US, "%s\r\n", computedHash));
	   	 	
   	 		ByteArrayOutputStream pngOutputStream = new ByteArrayOutputStream();
   	 		// The quality argument has no effect for lossless PNG.
   	 		bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOutputStream);

	   	 	dos.writeBytes(String.format(Locale.US, "--%s\r\n", boundary));
	   	 	dos.writeBytes(String.format(Locale.US, "Content-Disposition: form-data; name=%s; filename=screenshot.png\r\n", "inputfile") );
	   	 	dos.writeBytes("Content-Type: image/png\r\n\r\n");
	   	 	dos.write( pngOutputStream.toByteArray() );
			dos.writeBytes(lineEnd);

			// send multipart form data necesssary after file data...
			dos.writeBytes(String.format(Locale.US, "--%s--\r\n", boundary));
			dos.flush();

			// Only 200 is an accepted response for this solver
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("Remote WWF", "Error fetching nonce");
				throw new SolverException();
			} else {
				// now read the response
				is = httpConnection.getInputStream();
				// Lines are joined without separators, which is harmless for JSON.
				reader = new BufferedReader(new InputStreamReader(is));
				
				StringBuilder responseBuilder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					responseBuilder.append(line);
				}
				
				parseResponse(responseBuilder.toString());
			}
		}
		catch (Exception ex)
		{
			// Any failure while uploading or parsing means the remote scan failed
			throw new SolverException();
		}
		finally {
			// close the streams
			try {
				// The output stream is closed before the input side, and the connection is
				// disconnected last, even if closing throws.
				if (dos != null)
					dos.close();
				if (is != null)
					is.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				// Ignored
			}
			if (httpConnection != null)
				httpConnection.disconnect();
		} 
	}

	/**
	 * Parses the server response into the board, the rack and any unknown tiles.
	 * @param response
	 * @throws SolverException if the server could not read the screenshot
	 */
	private void parseResponse(String response) throws JSONException, SolverException {
		JSONObject json = new JSONObject(response);

		// On failure the unknown tiles are still saved so they can be shown, then the scan fails
		// anyway.
		if (!json.getBoolean("success")) {
			// The server could not read the screenshot. JSON might still provide information on
			// unknown tiles, which are saved before failing

			if (json.getBoolean("has_unknown_tiles")) {
				JSONArray unknownTiles = json.getJSONArray("unknown_tiles");
				int cnt = 0;
				for (int i = 0; i < unknownTiles.length(); i++) {
					JSONObject tileObj = unknownTiles.getJSONObject(i);
					int row = tileObj.getInt("row");
					int column = tileObj.getInt("column");
					boolean isBoardTile = tileObj.getBoolean("is_board_tile");
					boolean isScoreTile = tileObj.getBoolean("is_score_tile");
					boolean isRedDotTile = tileObj.getBoolean("is_red_dot_tile");

					byte[] imageData = Base64.decode(tileObj.getString("image"), 0);
					Bitmap tileImg = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

					// Names restart at 0UBoardTile.png on every parse.
					String filename = Integer.toString(cnt++) + "UBoardTile.png";
					BitmapUtils.savePng(context, filename, tileImg);

					// Failure replies carry no ratio, so a zero-filled array of 17 takes its
					// place.
					pendingTiles.add(new UnknownTile(filename, row, column, isBoardTile, isScoreTile, isRedDotTile, new int[17]));
				}
			}

			throw new SolverException();
		}

		JSONArray boardObj = json.getJSONArray("board");

		// The board is taken as square. A row shorter than the first one, or an empty cell string,
		// throws and fails the scan.
		int boardSize = boardObj.length();
		board = new Tile[boardSize][boardSize];

		// 11x11 is the fast-play board, 13x13 the super-score board
		finished = (boardSize == 11);
		if (boardSize == 11)
			style = BoardType.FAST_PLAY;
		else if (boardSize == 13)
			style = BoardType.SUPER_SCORE;
		else
			style = BoardType.CLASSIC;

		for (int row = 0; row < boardSize; row++) {
			JSONArray rowObj = boardObj.getJSONArray(row);

			for (int col = 0; col < boardSize; col++) {
				char ch = rowObj.getString(col).charAt(0);

				// On the board a lowercase letter marks a blank; in the rack, '.' marks one.
				boolean blank = Character.isLowerCase(ch);
				board[row][col] = new Tile(ch, blank);
			}
		}

		String rackJSON = json.getString("rack");
		rack = new Tile[rackJSON.length()];

		for (int i = 0; i < rackJSON.length(); i++) {
			char ch = rackJSON.charAt(i);
			boolean blank = (ch == '.');
			rack[i] = new Tile(ch, blank);
		}
		
		// Read as an index into WwfGameType; an out-of-range value throws and fails the scan.
		int newVar = json.getInt("game_type");
			
		// Now, check if the stored WWF version should be changed
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The selected game is stored as a string holding a GameType index.
		int gameIndex = Integer.parseInt(prefs.getString("game_select", "0"));
		if (GameType.values()[gameIndex] == GameType.WORDSWITHFRIENDS) {
			// Only when WWF is selected and the server saw a different WWF type is the saved
			// version replaced, so later scans send the detected type.
			if (newVar != variant) {
				// Now we have to figure out what setting corresponds to newVar
				WwfGameType gameType = WwfGameType.values()[newVar];
                WwfVariant wv;
                // This mapping must stay the inverse of WwfGameType.indexFor.
                switch (gameType) {
                    case WWF:
                        wv = WwfVariant.WWF;
                        break;
                    case WWF_CLASSIC:
                        wv = WwfVariant.WWF_CLASSIC;
                        break;
                    case WWF_FACEBOOK:
                        wv = WwfVariant.WWF_FACEBOOK;
                        break;
                    case WWF2:
                    default:
                        wv = WwfVariant.WWF2;
                        break;
                }
				
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putString("wwf_version", String.valueOf(wv.ordinal()));
				
				// Turn on Fast-Play if Facebook WWF
				if (wv == WwfVariant.WWF_FACEBOOK) {
					prefsEdit.putBoolean("wwf_fast_play", true);
					prefsEdit.putString("wwf_board_type_key", "11");
				}
				
				// commit writes synchronously on the calling thread.
				prefsEdit.commit();
			}
		}
		
		if (json.getBoolean("has_unknown_tiles")) {
			JSONArray unknownTiles = json.getJSONArray("unknown_tiles");
            int cnt = 0;
			for (int i = 0; i < unknownTiles.length(); i++) {
				JSONObject tileObj = unknownTiles.getJSONObject(i);
				int row = tileObj.getInt("row");
				int column = tileObj.getInt("column");
				boolean isBoardTile = tileObj.getBoolean("is_board_tile");
				boolean isScoreTile = tileObj.getBoolean("is_score_tile");
                boolean isRedDotTile = tileObj.getBoolean("is_red_dot_tile");

                JSONArray ratioJson = tileObj.getJSONArray("ratio");
				int[] ratio = new int[ratioJson.length()];
				for (int j = 0; j < ratioJson.length(); j++)
					ratio[j] = ratioJson.getInt(j);

				byte[] imageData = Base64.decode(tileObj.getString("image"), 0);
				Bitmap tileImg = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                String filename = Integer.toString(cnt++) + "UBoardTile.png";
                BitmapUtils.savePng(context, filename, tileImg);

				if (isBoardTile) {
					pendingTiles.add(new UnknownTile(filename, row, column, isBoardTile, isScoreTile, isRedDotTile, ratio));
				} else {
					// For rack tiles the server's row value is stored as the column, and row is
					// set to 0.
					pendingTiles.add(new UnknownTile(filename, 0, row, isBoardTile, isScoreTile, isRedDotTile, ratio));
				}
			}
		}
	}
	
	@Override
	public void parseImage(Bitmap bitmap, ScreenInsets insets) throws SolverException {
		scan(bitmap, insets, context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Scans a screenshot into a board and a rack
	 * @param bitmap
	 * @param insets Ignored
	 * @param density the display density of this device, sent to the server along with the
	 * 	screenshot.
	 */
	public void scan(Bitmap bitmap, ScreenInsets insets, float density) throws SolverException {
		// A failed nonce fetch is logged as having no internet, then rethrown unchanged.
		int sNonce;
		try {
			sNonce = NonceHelper.fetchNonce("https://api.ocr-service.example/nonce/get");
		} catch (Exception e) {
			AnalyticsLogger.logAnalyticsEvent(context, "screenshot", "parsing", "remote_no_internet");
			throw e;
		}

		// A fresh client nonce is drawn for each upload and may be negative. Both nonces and their
		// hash are sent.
		int cNonce = (new Random()).nextInt();
		String computedHash = NonceHelper.computeNonceHash(sNonce, cNonce);

		uploadScreenshot(sNonce, cNonce, computedHash, bitmap, density);
	}



}
