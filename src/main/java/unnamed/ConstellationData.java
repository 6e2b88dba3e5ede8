package unnamed;

// Constellation stick figures as pairs of BodyCatalog indices (ended by 0, 0, 0) and one name label per constellation at its J2000 centre.
public class ConstellationData {
	public int[] lines;
	public Entry[] entries;

	public static class Entry {
		public String[] names;
		public float[] coords;
	}

	public ConstellationData() {
		// Pairs (start, end) of BodyCatalog indices; a pair starting where the previous one ended
		// continues the same polyline.
		lines = new int[] {
			// Orion
			1, 3, 3, 4, 4, 5, 5, 6, 6, 1, // Betelgeuse-Bellatrix-Mintaka-Alnilam-Alnitak-Betelgeuse
			4, 2, // Mintaka-Rigel
			6, 7, // Alnitak-Saiph
			1, 8, 8, 3, // Betelgeuse-Meissa-Bellatrix
			3, 16, // Bellatrix-pi3
			14, 15, 15, 16, 16, 17, 17, 18, 18, 19, // pi1-pi2-pi3-pi4-pi5-pi6
			1, 9, 9, 10, 10, 13, 13, 12, // Betelgeuse-mu-xi-chi2-chi1
			10, 11, // xi-nu
			// Ursa Major
			178, 177, 177, 176, 176, 175, 175, 172, 172, 173, 173, 174, 174, 175, // Alkaid-Mizar-Alioth-Megrez-Dubhe-Merak-Phecda-Megrez
			172, 190, 190, 179, 179, 189, 189, 173, // Dubhe-23 UMa-Muscida-upsilon-Merak
			190, 189, 189, 180, 180, 181, // 23 UMa-upsilon-theta-Talitha
			180, 182, // theta-kappa
			174, 188, 188, 187, 187, 184, 184, 183, // Phecda-chi-psi-Tania Australis-Tania Borealis
			188, 185, 185, 186, // chi-Alula Borealis-Alula Australis
			// Ursa Minor
			191, 194, 194, 195, 195, 196, 196, 192, 192, 193, 193, 197, 197, 196, // Polaris-Yildun-epsilon-zeta-Kochab-Pherkad-eta-zeta
			// Cassiopeia
			199, 198, 198, 200, 200, 201, 201, 202, // Caph-Schedar-gamma-Ruchbah-Segin
			// Cygnus
			203, 205, 205, 209, 209, 204, // Deneb-Sadr-eta-Albireo
			211, 210, 210, 206, 206, 205, 205, 207, 207, 208, // kappa-iota-delta-Sadr-Gienah-zeta
			// Lyra
			217, 212, 212, 216, 216, 213, 213, 214, 214, 215, 215, 216, // epsilon1-Vega-zeta1-Sheliak-Sulafat-delta2-zeta1
			// Aquila
			223, 222, 222, 220, 220, 218, 218, 219, 219, 225, 225, 224, // epsilon-zeta-Tarazed-Altair-Alshain-eta-theta
			222, 221, 221, 226, // zeta-delta-lambda
			221, 225, // delta-eta
			// Canis Major
			228, 227, 227, 234, 234, 233, // Mirzam-Sirius-iota-Muliphein
			234, 235, // iota-theta
			227, 236, 236, 230, 230, 231, // Sirius-omicron2-Wezen-Aludra
			230, 229, 229, 232, // Wezen-Adhara-Furud
			// Libra
			77, 75, 75, 76, 76, 78, 78, 79, 79, 80, // sigma-Zubenelgenubi-Zubeneschamali-gamma-upsilon-tau
			75, 78, // Zubenelgenubi-gamma
			// Scorpius
			97, 82, 82, 83, 83, 84, 84, 85, // nu-Acrab-Dschubba-pi-rho
			83, 86, 86, 81, 81, 87, 87, 88, 88, 89, 89, 90, 90, 91, 91, 92, 92, 93, 93, 94, 94, 95, 95, 96, // Dschubba-sigma-Antares-tau-epsilon-mu1-zeta2-eta-Sargas-iota1-kappa-Shaula-Lesath
			// Ophiuchus
			98, 106, 106, 107, 107, 101, 101, 102, 102, 103, 103, 104, 104, 99, 99, 98, // Rasalhague-kappa-Marfik-Yed Prior-Yed Posterior-zeta-Sabik-Cebalrai-Rasalhague
			104, 105, // Sabik-theta
			99, 100, 100, 108, // Cebalrai-gamma-nu
			// Sagittarius
			117, 109, 109, 114, 114, 112, 112, 109, 109, 111, 111, 115, 115, 112, 112, 113, 113, 115, 115, 110, 110, 116, 116, 111, // eta-Kaus Australis-Alnasl-Kaus Media-Kaus Australis-Ascella-phi-Kaus Media-Kaus Borealis-phi-Nunki-tau-Ascella
			113, 119, // Kaus Borealis-mu
			110, 120, 120, 118, // Nunki-omicron-pi
			// Capricornus
			121, 122, 122, 129, 129, 128, 128, 126, 126, 125, 125, 124, 124, 123, 123, 130, 130, 127, 127, 121, // Algedi-Dabih-psi-omega-zeta-epsilon-Deneb Algedi-Nashira-iota-theta-Algedi
			// Aquarius
			135, 132, 132, 131, 131, 133, 133, 136, 136, 137, // Albali-Sadalsuud-Sadalmelik-Sadachbia-zeta-eta
			138, 136, // pi-zeta
			132, 146, // Sadalsuud-iota
			131, 139, 139, 140, 140, 141, 141, 134, 134, 144, // Sadalmelik-theta-lambda-tau-Skat-88 Aqr
			140, 142, 142, 143, 143, 145, // lambda-phi-psi1-98 Aqr
			// Pisces
			150, 149, 149, 151, 151, 152, 152, 153, 153, 154, 154, 149, // Fumalsamakah-gamma-theta-iota-lambda-kappa-gamma
			153, 155, 155, 156, 156, 157, 157, 158, 158, 159, 159, 160, 160, 161, 161, 147, 147, 162, 162, 163, 163, 148, 148, 164, 164, 165, 165, 166, 166, 167, 167, 165, // lambda-omega-delta-epsilon-zeta-mu-nu-xi-Alrescha-omicron-pi-Alpherg-chi-phi-upsilon-tau-phi
			// Aries
			170, 169, 169, 168, 168, 171, // Mesarthim-Sheratan-Hamal-41 Ari
			// Taurus
			38, 36, 36, 42, 42, 39, 39, 40, 40, 41, 41, 45, 45, 37, // zeta-Aldebaran-theta2-gamma-delta1-epsilon-tau-Elnath
			39, 43, 43, 44, // gamma-lambda-omicron
			41, 46, // epsilon-Alcyone
			// Gemini
			20, 31, 31, 24, 24, 27, 27, 26, // Castor-tau-Mebsuta-Tejat-Propus
			24, 34, // Mebsuta-nu
			31, 32, // tau-theta
			31, 30, 30, 35, 35, 21, 21, 29, // tau-iota-upsilon-Pollux-kappa
			35, 23, 23, 25, 25, 22, // upsilon-Wasat-Mekbuda-Alhena
			23, 33, 33, 28, // Wasat-lambda-Alzirr
			// Cancer
			48, 49, 49, 50, 50, 51, // Tarf-Asellus Australis-Asellus Borealis-iota
			49, 47, // Asellus Australis-Acubens
			// Leo
			52, 58, 58, 54, 54, 57, 57, 60, 60, 56, // Regulus-eta-Algieba-Adhafera-Rasalas-epsilon
			54, 55, 55, 53, 53, 59, 59, 52, // Algieba-Zosma-Denebola-Chertan-Regulus
			55, 59, // Zosma-Chertan
			// Virgo
			72, 62, 62, 67, 67, 63, 63, 64, 64, 65, // nu-Zavijava-Zaniah-Porrima-delta-Vindemiatrix
			63, 68, 68, 61, 61, 70, 70, 69, 69, 71, // Porrima-theta-Spica-kappa-iota-mu
			64, 66, 66, 73, 73, 74, // delta-Heze-tau-109 Vir
			66, 61, // Heze-Spica
			// Cetus
			237, 247, 247, 248, 248, 249, 249, 250, 250, 239, 239, 237, // Menkar-lambda-mu-xi2-nu-Kaffaljidhma-Menkar
			239, 240, 240, 241, 241, 242, 242, 243, 243, 238, 238, 246, 246, 245, 245, 244, 244, 242, // Kaffaljidhma-delta-Mira-Baten Kaitos-tau-Diphda-iota-eta-theta-Baten Kaitos
			// Pegasus
			251, 252, 252, 262, 262, 253, 253, 251, // Markab-Scheat-Alpheratz-Algenib-Markab
			251, 255, 255, 256, 256, 254, // Markab-Homam-Biham-Enif
			252, 258, 258, 259, 259, 260, 260, 261, // Scheat-mu-lambda-iota-kappa
			252, 257, // Scheat-Matar
			// Andromeda
			262, 265, 265, 263, 263, 264, // Alpheratz-delta-Mirach-Almach
			263, 266, 266, 267, // Mirach-mu-nu
			// Auriga
			268, 269, 269, 270, 270, 37, 37, 271, 271, 268, // Capella-Menkalinan-theta-Elnath-Hassaleh-Capella
			268, 272, 272, 273, 273, 274, // Capella-Almaaz-Saclateni-Haedus
			// Canis Minor
			276, 275, // Gomeisa-Procyon
			// Boötes
			277, 281, 281, 280, 280, 278, 278, 279, 279, 284, 284, 277, // Arcturus-Izar-delta-Nekkar-Seginus-rho-Arcturus
			277, 282, // Arcturus-zeta
			277, 283, // Arcturus-Muphrid
			// Perseus
			291, 287, 287, 285, 285, 288, 288, 289, 289, 294, 294, 290, // eta-gamma-Mirfak-delta-epsilon-xi-zeta
			285, 292, 292, 286, 286, 293, // Mirfak-kappa-Algol-rho
			0, 0, 0
		};

		// Labels: Japanese, English, Latin abbreviation and German names, with the label position as
		// RA hours and Dec degrees (J2000) near the middle of the constellation.
		String[][] names = {
			{"オリオン座", "Orion", "Ori", "Orion"},
			{"おおぐま座", "Ursa Major", "UMa", "Großer Bär"},
			{"こぐま座", "Ursa Minor", "UMi", "Kleiner Bär"},
			{"カシオペヤ座", "Cassiopeia", "Cas", "Kassiopeia"},
			{"はくちょう座", "Cygnus", "Cyg", "Schwan"},
			{"こと座", "Lyra", "Lyr", "Leier"},
			{"わし座", "Aquila", "Aql", "Adler"},
			{"おおいぬ座", "Canis Major", "CMa", "Großer Hund"},
			{"てんびん座", "Libra", "Lib", "Waage"},
			{"さそり座", "Scorpius", "Sco", "Skorpion"},
			{"へびつかい座", "Ophiuchus", "Oph", "Schlangenträger"},
			{"いて座", "Sagittarius", "Sgr", "Schütze"},
			{"やぎ座", "Capricornus", "Cap", "Steinbock"},
			{"みずがめ座", "Aquarius", "Aqr", "Wassermann"},
			{"うお座", "Pisces", "Psc", "Fische"},
			{"おひつじ座", "Aries", "Ari", "Widder"},
			{"おうし座", "Taurus", "Tau", "Stier"},
			{"ふたご座", "Gemini", "Gem", "Zwillinge"},
			{"かに座", "Cancer", "Cnc", "Krebs"},
			{"しし座", "Leo", "Leo", "Löwe"},
			{"おとめ座", "Virgo", "Vir", "Jungfrau"},
			{"くじら座", "Cetus", "Cet", "Walfisch"},
			{"ペガスス座", "Pegasus", "Peg", "Pegasus"},
			{"アンドロメダ座", "Andromeda", "And", "Andromeda"},
			{"ぎょしゃ座", "Auriga", "Aur", "Fuhrmann"},
			{"こいぬ座", "Canis Minor", "CMi", "Kleiner Hund"},
			{"うしかい座", "Boötes", "Boo", "Bärenhüter"},
			{"ペルセウス座", "Perseus", "Per", "Perseus"},
		};
		double[] centre = {
			5.6, 5, // Ori
			11.3, 50, // UMa
			15, 77, // UMi
			1, 62, // Cas
			20.6, 42, // Cyg
			18.85, 36, // Lyr
			19.65, 3, // Aql
			6.85, -22, // CMa
			15.2, -15, // Lib
			16.9, -30, // Sco
			17.35, -8, // Oph
			19.1, -28, // Sgr
			21.05, -18, // Cap
			22.3, -11, // Aqr
			0.5, 13, // Psc
			2.6, 21, // Ari
			4.7, 15, // Tau
			7.1, 23, // Gem
			8.65, 20, // Cnc
			10.7, 14, // Leo
			13.4, -4, // Vir
			1.7, -7, // Cet
			22.7, 20, // Peg
			0.8, 38, // And
			6, 42, // Aur
			7.65, 6, // CMi
			14.7, 31, // Boo
			3.2, 45, // Per
		};
		entries = new Entry[names.length];
		for (int i = 0; i < names.length; i++) {
			double ra = Math.toRadians(centre[2 * i] * 15.0);
			double dec = Math.toRadians(centre[2 * i + 1]);
			Entry e = new Entry();
			e.names = names[i];
			e.coords = new float[] {
				(float) (Math.cos(dec) * Math.cos(ra)),
				(float) (Math.cos(dec) * Math.sin(ra)),
				(float) Math.sin(dec)
			};
			entries[i] = e;
		}
	}
}
