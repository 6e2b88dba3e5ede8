package unnamed;

// J2000 equatorial unit vectors (x to RA 0h, y to RA 6h, z to the north pole) of the bright stars the constellation lines use; data[0] is unused.
public class BodyCatalog {
	public Entry[] data;

	public static class Entry {
		public float[] coords;
	}

	public BodyCatalog() {
		// One star a row: RA hours, RA minutes, Dec degrees, Dec arcminutes (J2000, both Dec parts
		// carry the sign). Row n becomes data[n]; the comment gives n and the star.
		double[] t = {
			5, 55.17, 7, 24.4, // 1 Betelgeuse, alpha Ori
			5, 14.54, -8, -12.1, // 2 Rigel, beta Ori
			5, 25.13, 6, 21, // 3 Bellatrix, gamma Ori
			5, 32.01, -0, -17.9, // 4 Mintaka, delta Ori
			5, 36.21, -1, -12.1, // 5 Alnilam, epsilon Ori
			5, 40.76, -1, -56.6, // 6 Alnitak, zeta Ori
			5, 47.76, -9, -40.2, // 7 Saiph, kappa Ori
			5, 35.14, 9, 56.1, // 8 Meissa, lambda Ori
			6, 2.38, 9, 38.9, // 9 mu Ori
			6, 11.94, 14, 12.5, // 10 xi Ori
			6, 7.57, 14, 46.1, // 11 nu Ori
			5, 54.38, 20, 16.6, // 12 chi1 Ori
			6, 3.92, 20, 8.3, // 13 chi2 Ori
			4, 54.9, 10, 9.1, // 14 pi1 Ori
			4, 50.61, 8, 54, // 15 pi2 Ori
			4, 49.84, 6, 57.7, // 16 pi3 Ori
			4, 51.21, 5, 36.3, // 17 pi4 Ori
			4, 54.25, 2, 26.4, // 18 pi5 Ori
			4, 58.55, 1, 42.9, // 19 pi6 Ori
			7, 34.6, 31, 53.3, // 20 Castor, alpha Gem
			7, 45.32, 28, 1.6, // 21 Pollux, beta Gem
			6, 37.71, 16, 24, // 22 Alhena, gamma Gem
			7, 20.12, 21, 58.9, // 23 Wasat, delta Gem
			6, 43.93, 25, 7.9, // 24 Mebsuta, epsilon Gem
			7, 4.11, 20, 34.2, // 25 Mekbuda, zeta Gem
			6, 14.88, 22, 30.4, // 26 Propus, eta Gem
			6, 22.96, 22, 30.8, // 27 Tejat, mu Gem
			6, 45.29, 12, 53.7, // 28 Alzirr, xi Gem
			7, 44.45, 24, 23.9, // 29 kappa Gem
			7, 25.73, 27, 47.9, // 30 iota Gem
			7, 11.14, 30, 14.7, // 31 tau Gem
			6, 52.79, 33, 57.7, // 32 theta Gem
			7, 18.09, 16, 32.4, // 33 lambda Gem
			6, 28.96, 20, 12.7, // 34 nu Gem
			7, 35.92, 26, 53.8, // 35 upsilon Gem
			4, 35.92, 16, 30.5, // 36 Aldebaran, alpha Tau
			5, 26.29, 28, 36.5, // 37 Elnath, beta Tau
			5, 37.65, 21, 8.6, // 38 zeta Tau
			4, 19.79, 15, 37.7, // 39 gamma Tau
			4, 22.94, 17, 32.6, // 40 delta1 Tau
			4, 28.62, 19, 10.8, // 41 epsilon Tau
			4, 28.66, 15, 52.3, // 42 theta2 Tau
			4, 0.68, 12, 29.4, // 43 lambda Tau
			3, 24.81, 9, 1.7, // 44 omicron Tau
			4, 42.25, 22, 57.4, // 45 tau Tau
			3, 47.49, 24, 6.3, // 46 Alcyone, eta Tau
			8, 58.49, 11, 51.5, // 47 Acubens, alpha Cnc
			8, 16.52, 9, 11.1, // 48 Tarf, beta Cnc
			8, 44.69, 18, 9.3, // 49 Asellus Australis, delta Cnc
			8, 43.29, 21, 28.1, // 50 Asellus Borealis, gamma Cnc
			8, 46.7, 28, 45.6, // 51 iota Cnc
			10, 8.37, 11, 58, // 52 Regulus, alpha Leo
			11, 49.06, 14, 34.3, // 53 Denebola, beta Leo
			10, 19.97, 19, 50.5, // 54 Algieba, gamma1 Leo
			11, 14.11, 20, 31.4, // 55 Zosma, delta Leo
			9, 45.85, 23, 46.5, // 56 epsilon Leo
			10, 16.69, 23, 25, // 57 Adhafera, zeta Leo
			10, 7.33, 16, 45.8, // 58 eta Leo
			11, 14.24, 15, 25.8, // 59 Chertan, theta Leo
			9, 52.76, 26, 0.4, // 60 Rasalas, mu Leo
			13, 25.19, -11, -9.7, // 61 Spica, alpha Vir
			11, 50.7, 1, 45.9, // 62 Zavijava, beta Vir
			12, 41.66, -1, -27, // 63 Porrima, gamma Vir
			12, 55.6, 3, 23.9, // 64 delta Vir
			13, 2.18, 10, 57.5, // 65 Vindemiatrix, epsilon Vir
			13, 34.69, -0, -35.8, // 66 Heze, zeta Vir
			12, 19.91, -0, -40, // 67 Zaniah, eta Vir
			13, 9.95, -5, -32.3, // 68 theta Vir
			14, 16.01, -6, -0, // 69 iota Vir
			14, 12.9, -10, -16.4, // 70 kappa Vir
			14, 43.06, -5, -39.5, // 71 mu Vir
			11, 45.86, 6, 31.8, // 72 nu Vir
			14, 1.65, 1, 32.7, // 73 tau Vir
			14, 46.25, 1, 53.6, // 74 109 Vir
			14, 50.88, -16, -2.5, // 75 Zubenelgenubi, alpha2 Lib
			15, 17.01, -9, -23, // 76 Zubeneschamali, beta Lib
			15, 4.07, -25, -16.9, // 77 sigma Lib
			15, 35.53, -14, -47.4, // 78 gamma Lib
			15, 37.02, -28, -8.1, // 79 upsilon Lib
			15, 38.66, -29, -46.7, // 80 tau Lib
			16, 29.41, -26, -25.9, // 81 Antares, alpha Sco
			16, 5.44, -19, -48.3, // 82 Acrab, beta1 Sco
			16, 0.33, -22, -37.3, // 83 Dschubba, delta Sco
			15, 58.85, -26, -6.9, // 84 pi Sco
			15, 56.89, -29, -12.9, // 85 rho Sco
			16, 21.19, -25, -35.6, // 86 sigma Sco
			16, 35.88, -28, -13, // 87 tau Sco
			16, 50.16, -34, -17.6, // 88 epsilon Sco
			16, 51.87, -38, -2.9, // 89 mu1 Sco
			16, 54.58, -42, -21.7, // 90 zeta2 Sco
			17, 12.15, -43, -14.4, // 91 eta Sco
			17, 37.32, -42, -59.9, // 92 Sargas, theta Sco
			17, 47.59, -40, -7.6, // 93 iota1 Sco
			17, 42.49, -39, -1.8, // 94 kappa Sco
			17, 33.61, -37, -6.2, // 95 Shaula, lambda Sco
			17, 30.76, -37, -17.7, // 96 Lesath, upsilon Sco
			16, 12, -19, -27.6, // 97 nu Sco
			17, 34.94, 12, 33.6, // 98 Rasalhague, alpha Oph
			17, 43.47, 4, 34, // 99 Cebalrai, beta Oph
			17, 47.89, 2, 42.4, // 100 gamma Oph
			16, 14.35, -3, -41.7, // 101 Yed Prior, delta Oph
			16, 18.32, -4, -41.6, // 102 Yed Posterior, epsilon Oph
			16, 37.16, -10, -34, // 103 zeta Oph
			17, 10.38, -15, -43.5, // 104 Sabik, eta Oph
			17, 22.01, -24, -60, // 105 theta Oph
			16, 57.67, 9, 22.5, // 106 kappa Oph
			16, 30.91, 1, 59, // 107 Marfik, lambda Oph
			17, 59.03, -9, -46.4, // 108 nu Oph
			18, 24.17, -34, -23.1, // 109 Kaus Australis, epsilon Sgr
			18, 55.27, -26, -17.8, // 110 Nunki, sigma Sgr
			19, 2.61, -29, -52.8, // 111 Ascella, zeta Sgr
			18, 20.99, -29, -49.7, // 112 Kaus Media, delta Sgr
			18, 27.97, -25, -25.3, // 113 Kaus Borealis, lambda Sgr
			18, 5.81, -30, -25.4, // 114 Alnasl, gamma2 Sgr
			18, 45.66, -26, -59.5, // 115 phi Sgr
			19, 6.94, -27, -40.2, // 116 tau Sgr
			18, 17.63, -36, -45.7, // 117 eta Sgr
			19, 9.76, -21, -1.4, // 118 pi Sgr
			18, 13.76, -21, -3.5, // 119 mu Sgr
			19, 4.68, -21, -44.5, // 120 omicron Sgr
			20, 18.06, -12, -32.7, // 121 Algedi, alpha2 Cap
			20, 21.01, -14, -46.9, // 122 Dabih, beta1 Cap
			21, 40.09, -16, -39.7, // 123 Nashira, gamma Cap
			21, 47.04, -16, -7.6, // 124 Deneb Algedi, delta Cap
			21, 37.08, -19, -28, // 125 epsilon Cap
			21, 26.67, -22, -24.7, // 126 zeta Cap
			21, 5.95, -17, -14, // 127 theta Cap
			20, 51.82, -26, -55.2, // 128 omega Cap
			20, 46.1, -25, -16.2, // 129 psi Cap
			21, 22.25, -16, -50.1, // 130 iota Cap
			22, 5.78, -0, -19.2, // 131 Sadalmelik, alpha Aqr
			21, 31.56, -5, -34.3, // 132 Sadalsuud, beta Aqr
			22, 21.66, -1, -23.2, // 133 Sadachbia, gamma Aqr
			22, 54.65, -15, -49.2, // 134 Skat, delta Aqr
			20, 47.68, -9, -29.7, // 135 Albali, epsilon Aqr
			22, 28.83, -0, -1.2, // 136 zeta Aqr
			22, 35.36, -0, -7, // 137 eta Aqr
			22, 25.28, 1, 22.6, // 138 pi Aqr
			22, 16.83, -7, -47, // 139 theta Aqr
			22, 52.62, -7, -34.8, // 140 lambda Aqr
			22, 49.59, -13, -35.6, // 141 tau Aqr
			23, 14.32, -6, -2.9, // 142 phi Aqr
			23, 15.89, -9, -5.3, // 143 psi1 Aqr
			23, 9.45, -21, -10.4, // 144 88 Aqr
			23, 22.97, -20, -6, // 145 98 Aqr
			22, 6.44, -13, -52.2, // 146 iota Aqr
			2, 2.05, 2, 45.8, // 147 Alrescha, alpha Psc
			1, 31.48, 15, 20.8, // 148 Alpherg, eta Psc
			23, 17.17, 3, 16.9, // 149 gamma Psc
			23, 3.88, 3, 49.2, // 150 Fumalsamakah, beta Psc
			23, 27.97, 6, 22.7, // 151 theta Psc
			23, 39.95, 5, 37.6, // 152 iota Psc
			23, 42.05, 1, 46.8, // 153 lambda Psc
			23, 26.93, 1, 15.3, // 154 kappa Psc
			23, 59.31, 6, 51.8, // 155 omega Psc
			0, 48.68, 7, 35.1, // 156 delta Psc
			1, 2.94, 7, 53.4, // 157 epsilon Psc
			1, 13.73, 7, 34.5, // 158 zeta Psc
			1, 30.18, 6, 8.6, // 159 mu Psc
			1, 41.43, 5, 29.3, // 160 nu Psc
			1, 53.56, 3, 11.3, // 161 xi Psc
			1, 45.39, 9, 9.5, // 162 omicron Psc
			1, 37.1, 12, 8.5, // 163 pi Psc
			1, 11.45, 21, 2.1, // 164 chi Psc
			1, 13.75, 24, 35, // 165 phi Psc
			1, 19.47, 27, 15.9, // 166 upsilon Psc
			1, 11.66, 30, 5.4, // 167 tau Psc
			2, 7.17, 23, 27.7, // 168 Hamal, alpha Ari
			1, 54.64, 20, 48.5, // 169 Sheratan, beta Ari
			1, 53.53, 19, 17.6, // 170 Mesarthim, gamma2 Ari
			2, 49.98, 27, 15.6, // 171 41 Ari
			11, 3.73, 61, 45.1, // 172 Dubhe, alpha UMa
			11, 1.84, 56, 23, // 173 Merak, beta UMa
			11, 53.83, 53, 41.7, // 174 Phecda, gamma UMa
			12, 15.43, 57, 2, // 175 Megrez, delta UMa
			12, 54.03, 55, 57.6, // 176 Alioth, epsilon UMa
			13, 23.93, 54, 55.5, // 177 Mizar, zeta UMa
			13, 47.54, 49, 18.8, // 178 Alkaid, eta UMa
			8, 30.27, 60, 43.1, // 179 Muscida, omicron UMa
			9, 32.86, 51, 40.6, // 180 theta UMa
			8, 59.21, 48, 2.5, // 181 Talitha, iota UMa
			9, 3.63, 47, 9.4, // 182 kappa UMa
			10, 17.1, 42, 54.9, // 183 Tania Borealis, lambda UMa
			10, 22.33, 41, 30, // 184 Tania Australis, mu UMa
			11, 18.48, 33, 5.6, // 185 Alula Borealis, nu UMa
			11, 18.18, 31, 31.7, // 186 Alula Australis, xi UMa
			11, 9.66, 44, 29.9, // 187 psi UMa
			11, 46.05, 47, 46.8, // 188 chi UMa
			9, 50.99, 59, 2.3, // 189 upsilon UMa
			9, 31.53, 63, 3.7, // 190 23 UMa
			2, 31.82, 89, 15.85, // 191 Polaris, alpha UMi
			14, 50.71, 74, 9.3, // 192 Kochab, beta UMi
			15, 20.73, 71, 50, // 193 Pherkad, gamma UMi
			17, 32.22, 86, 35.2, // 194 Yildun, delta UMi
			16, 45.97, 82, 2.2, // 195 epsilon UMi
			15, 44.06, 77, 47.7, // 196 zeta UMi
			16, 17.51, 75, 45.3, // 197 eta UMi
			0, 40.51, 56, 32.2, // 198 Schedar, alpha Cas
			0, 9.18, 59, 9, // 199 Caph, beta Cas
			0, 56.71, 60, 43, // 200 gamma Cas
			1, 25.82, 60, 14.1, // 201 Ruchbah, delta Cas
			1, 54.4, 63, 40.2, // 202 Segin, epsilon Cas
			20, 41.43, 45, 16.8, // 203 Deneb, alpha Cyg
			19, 30.72, 27, 57.6, // 204 Albireo, beta1 Cyg
			20, 22.23, 40, 15.4, // 205 Sadr, gamma Cyg
			19, 44.97, 45, 7.8, // 206 delta Cyg
			20, 46.21, 33, 58.2, // 207 Gienah, epsilon Cyg
			21, 12.94, 30, 13.6, // 208 zeta Cyg
			19, 56.31, 35, 5, // 209 eta Cyg
			19, 29.71, 51, 43.8, // 210 iota Cyg
			19, 17.1, 53, 22.1, // 211 kappa Cyg
			18, 36.94, 38, 47, // 212 Vega, alpha Lyr
			18, 50.08, 33, 21.8, // 213 Sheliak, beta Lyr
			18, 58.94, 32, 41.4, // 214 Sulafat, gamma Lyr
			18, 54.5, 36, 53.9, // 215 delta2 Lyr
			18, 44.77, 37, 36.3, // 216 zeta1 Lyr
			18, 44.34, 39, 40.2, // 217 epsilon1 Lyr
			19, 50.78, 8, 52.1, // 218 Altair, alpha Aql
			19, 55.31, 6, 24.4, // 219 Alshain, beta Aql
			19, 46.26, 10, 36.8, // 220 Tarazed, gamma Aql
			19, 25.5, 3, 6.9, // 221 delta Aql
			19, 5.41, 13, 51.8, // 222 zeta Aql
			18, 59.62, 15, 4.1, // 223 epsilon Aql
			20, 11.3, -0, -49.3, // 224 theta Aql
			19, 52.47, 1, 0.3, // 225 eta Aql
			19, 6.25, -4, -52.9, // 226 lambda Aql
			6, 45.15, -16, -43, // 227 Sirius, alpha CMa
			6, 22.7, -17, -57.4, // 228 Mirzam, beta CMa
			6, 58.63, -28, -58.3, // 229 Adhara, epsilon CMa
			7, 8.39, -26, -23.6, // 230 Wezen, delta CMa
			7, 24.1, -29, -18.2, // 231 Aludra, eta CMa
			6, 20.31, -30, -3.8, // 232 Furud, zeta CMa
			7, 3.76, -15, -38, // 233 Muliphein, gamma CMa
			6, 56.14, -17, -3.3, // 234 iota CMa
			6, 54.19, -12, -2.3, // 235 theta CMa
			7, 3.03, -23, -50, // 236 omicron2 CMa
			3, 2.28, 4, 5.4, // 237 Menkar, alpha Cet
			0, 43.59, -17, -59.2, // 238 Diphda, beta Cet
			2, 43.3, 3, 14.2, // 239 Kaffaljidhma, gamma Cet
			2, 39.48, 0, 19.7, // 240 delta Cet
			2, 19.35, -2, -58.7, // 241 Mira, omicron Cet
			1, 51.46, -10, -20.1, // 242 Baten Kaitos, zeta Cet
			1, 44.07, -15, -56.2, // 243 tau Cet
			1, 24.02, -8, -11, // 244 theta Cet
			1, 8.59, -10, -10.9, // 245 eta Cet
			0, 19.43, -8, -49.4, // 246 iota Cet
			2, 59.72, 8, 54.5, // 247 lambda Cet
			2, 44.94, 10, 6.9, // 248 mu Cet
			2, 28.16, 8, 27.6, // 249 xi2 Cet
			2, 35.88, 5, 35.6, // 250 nu Cet
			23, 4.76, 15, 12.3, // 251 Markab, alpha Peg
			23, 3.78, 28, 5, // 252 Scheat, beta Peg
			0, 13.24, 15, 11, // 253 Algenib, gamma Peg
			21, 44.19, 9, 52.5, // 254 Enif, epsilon Peg
			22, 41.46, 10, 49.9, // 255 Homam, zeta Peg
			22, 10.2, 6, 11.9, // 256 Biham, theta Peg
			22, 43, 30, 13.3, // 257 Matar, eta Peg
			22, 50, 24, 36.1, // 258 mu Peg
			22, 46.53, 23, 33.9, // 259 lambda Peg
			22, 7.01, 25, 20.7, // 260 iota Peg
			21, 44.65, 25, 38.7, // 261 kappa Peg
			0, 8.39, 29, 5.4, // 262 Alpheratz, alpha And
			1, 9.73, 35, 37.2, // 263 Mirach, beta And
			2, 3.9, 42, 19.8, // 264 Almach, gamma1 And
			0, 39.33, 30, 51.7, // 265 delta And
			0, 56.75, 38, 30, // 266 mu And
			0, 49.81, 41, 4.7, // 267 nu And
			5, 16.69, 45, 59.9, // 268 Capella, alpha Aur
			5, 59.53, 44, 56.9, // 269 Menkalinan, beta Aur
			5, 59.72, 37, 12.8, // 270 theta Aur
			4, 56.99, 33, 10, // 271 Hassaleh, iota Aur
			5, 1.97, 43, 49.4, // 272 Almaaz, epsilon Aur
			5, 2.48, 41, 4.6, // 273 Saclateni, zeta Aur
			5, 6.52, 41, 14.1, // 274 Haedus, eta Aur
			7, 39.3, 5, 13.5, // 275 Procyon, alpha CMi
			7, 27.15, 8, 17.4, // 276 Gomeisa, beta CMi
			14, 15.66, 19, 10.9, // 277 Arcturus, alpha Boo
			15, 1.95, 40, 23.4, // 278 Nekkar, beta Boo
			14, 32.08, 38, 18.5, // 279 Seginus, gamma Boo
			15, 15.5, 33, 18.9, // 280 delta Boo
			14, 44.99, 27, 4.5, // 281 Izar, epsilon Boo
			14, 41.15, 13, 43.7, // 282 zeta Boo
			13, 54.69, 18, 23.9, // 283 Muphrid, eta Boo
			14, 31.83, 30, 22.3, // 284 rho Boo
			3, 24.32, 49, 51.7, // 285 Mirfak, alpha Per
			3, 8.17, 40, 57.3, // 286 Algol, beta Per
			3, 4.8, 53, 30.4, // 287 gamma Per
			3, 42.93, 47, 47.3, // 288 delta Per
			3, 57.85, 40, 0.6, // 289 epsilon Per
			3, 54.13, 31, 53, // 290 zeta Per
			2, 50.7, 55, 53.7, // 291 eta Per
			3, 9.5, 44, 51.5, // 292 kappa Per
			3, 5.18, 38, 50.4, // 293 rho Per
			3, 58.97, 35, 47.5, // 294 xi Per
		};
		int n = t.length / 4;
		data = new Entry[n + 1];
		data[0] = new Entry();
		data[0].coords = new float[] {1f, 0f, 0f};
		for (int i = 0; i < n; i++) {
			double ra = Math.toRadians((t[4 * i] + t[4 * i + 1] / 60.0) * 15.0);
			double dec = Math.toRadians(t[4 * i + 2] + t[4 * i + 3] / 60.0);
			Entry e = new Entry();
			e.coords = new float[] {
				(float) (Math.cos(dec) * Math.cos(ra)),
				(float) (Math.cos(dec) * Math.sin(ra)),
				(float) Math.sin(dec)
			};
			data[i + 1] = e;
		}
	}
}
