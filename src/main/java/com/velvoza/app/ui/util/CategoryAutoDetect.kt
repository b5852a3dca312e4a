/*
 * Guesses a spending category id from a free-text expense description by matching its words
 * against per-category keyword lists. The description is lowercased, stripped of accents and split
 * into letter and digit tokens, and each category then counts how many of those tokens hit one of
 * its keywords. The highest count wins, a later last-matching token breaks ties, and null comes
 * back when no token matches at all. Calls keep no state and only read the fixed keyword map, so
 * they can be made in any order.
 */
package com.velvoza.app.ui.util

import java.text.Normalizer

/**
 * Lightweight keyword heuristic for category auto-detection.
 */
object CategoryAutoDetect {
    /**
     * Keys are the category ids that detectCategory returns. Keywords are written lowercase and
     * without accents because they are only ever compared against tokens folded by tokenize.
     * Declaration order matters for exact ties, since mapOf keeps insertion order when iterated.
     */
    private val keywords: Map<String, List<String>> = mapOf(
        "food" to listOf("pizz", "sushi", "ristorant", "restaurant", "cena", "dinner", "pranzo", "lunch", "bar", "caffe", "coffee", "brunch", "trattoria", "osteria", "kebab", "burger", "gelat", "aperitiv", "colazion", "breakfast", "food", "comida", "almuerzo", "restaurante", "desayuno", "cafe", "diner", "dejeuner", "repas", "essen", "abendessen", "mittagessen", "imbiss", "jantar", "almoco", "lanche"),
        "groceries" to listOf("spesa", "supermercat", "grocery", "groceries", "supermarket", "conad", "coop", "esselunga", "lidl", "carrefour", "market", "alimentari", "supermercado", "compra", "mercado", "mercadona", "courses", "supermarche", "epicerie", "auchan", "supermarkt", "einkauf", "lebensmittel", "aldi", "rewe", "edeka", "compras", "continente", "pingo"),
        "transport" to listOf("taxi", "uber", "bus", "metro", "treno", "train", "benzina", "gasoline", "fuel", "parcheggio", "parking", "pedaggio", "autostrada", "bolt", "carburant", "gasolina", "autobus", "peaje", "combustible", "tren", "essence", "peage", "benzin", "bahn", "zug", "maut", "parken", "kraftstoff", "onibus", "trem", "pedagio", "estacionamento", "combustivel"),
        "travel" to listOf("volo", "flight", "viaggio", "trip", "aereo", "airport", "aeroporto", "booking", "airbnb", "vacanz", "holiday", "vuelo", "viaje", "avion", "aeropuerto", "vol", "voyage", "aeroport", "flug", "reise", "flughafen", "voo", "viagem", "aviao"),
        "hotel" to listOf("hotel", "ostello", "hostel", "alloggio", "resort", "motel", "pension", "alojamiento", "hostal", "hebergement", "auberge", "unterkunft", "herberge", "hospedagem", "pousada"),
        "entertainment" to listOf("cinema", "film", "movie", "concerto", "concert", "teatro", "museo", "museum", "gioco", "game", "bigliett", "ticket", "discoteca", "evento", "pelicula", "concierto", "entrada", "juego", "theatre", "musee", "billet", "jeu", "kino", "konzert", "theater", "spiel", "filme", "show", "ingresso", "jogo", "museu"),
        "subscriptions" to listOf("netflix", "spotify", "abbonament", "subscription", "disney", "prime", "youtube", "canone", "suscripcion", "abono", "cuota", "abonnement", "cotisation", "abo", "assinatura", "mensalidade"),
        "internet" to listOf("internet", "telefono", "phone", "sim", "ricarica", "wifi", "fibra", "tim", "vodafone", "wind", "iliad", "recarga", "movil", "telephone", "recharge", "fibre", "mobile", "forfait", "telefon", "aufladung", "glasfaser", "handy", "mobilfunk", "telefone", "celular"),
        "home" to listOf("affitto", "rent", "bolletta", "bill", "luce", "gas", "elettricita", "electricity", "acqua", "water", "condominio", "mutuo", "alquiler", "factura", "luz", "agua", "electricidad", "comunidad", "loyer", "facture", "electricite", "eau", "charges", "gaz", "miete", "rechnung", "strom", "wasser", "nebenkosten", "aluguel", "eletricidade"),
        "shopping" to listOf("vestit", "clothes", "scarpe", "shoes", "amazon", "zara", "shopping", "abbigliament", "negozio", "ropa", "zapatos", "tienda", "vetements", "chaussures", "achats", "magasin", "kleidung", "schuhe", "einkaufen", "geschaft", "roupa", "sapatos", "loja"),
        "health" to listOf("farmacia", "pharmacy", "medico", "doctor", "dentista", "dentist", "medicina", "medicine", "visita", "ospedal", "analisi", "consulta", "pharmacie", "medecin", "dentiste", "medicament", "consultation", "apotheke", "arzt", "zahnarzt", "medizin", "medikament", "remedio"),
        "sport" to listOf("palestra", "gym", "sport", "calcio", "football", "piscina", "pool", "tennis", "padel", "yoga", "gimnasio", "deporte", "futbol", "tenis", "salle", "foot", "piscine", "fitnessstudio", "fussball", "schwimmbad", "academia", "esporte", "futebol"),
        "beauty" to listOf("parrucchiere", "barbiere", "barber", "hairdresser", "estetista", "spa", "massaggio", "massage", "manicure", "peluqueria", "barbero", "esteticista", "masaje", "coiffeur", "barbier", "esthetique", "friseur", "kosmetik", "cabeleireiro", "barbeiro", "estetica", "massagem"),
        "pets" to listOf("veterinario", "vet", "cane", "dog", "gatto", "cat", "croccantini", "pet", "toelettatura", "perro", "gato", "mascota", "pienso", "veterinaire", "chien", "chat", "animal", "croquettes", "tierarzt", "hund", "katze", "haustier", "futter", "cachorro", "racao"),
        "education" to listOf("corso", "course", "scuola", "school", "universita", "university", "libro", "book", "lezione", "lesson", "curso", "escuela", "universidad", "clase", "cours", "ecole", "universite", "livre", "lecon", "kurs", "schule", "universitat", "buch", "unterricht", "aula", "escola", "universidade"),
        "family" to listOf("bambin", "baby", "figli", "kids", "pannolin", "diaper", "giocattol", "toy", "asilo", "bebe", "ninos", "hijos", "panal", "juguete", "enfants", "couche", "jouet", "kinder", "windel", "spielzeug", "criancas", "filhos", "fralda", "brinquedo"),
        "gifts" to listOf("regalo", "regali", "gift", "compleanno", "birthday", "present", "cumpleanos", "cadeau", "anniversaire", "geschenk", "geburtstag", "presente", "aniversario"),
        "work" to listOf("ufficio", "office", "lavoro", "work", "riunione", "meeting", "coworking", "oficina", "trabajo", "reunion", "bureau", "travail", "buro", "arbeit", "besprechung", "escritorio", "trabalho", "reuniao"),
        "professionals" to listOf("avvocato", "lawyer", "commercialista", "accountant", "notaio", "consulen", "abogado", "gestor", "notario", "asesor", "avocat", "comptable", "notaire", "anwalt", "steuerberater", "notar", "berater", "advogado", "contador", "consultor"),
        "taxes" to listOf("tassa", "tasse", "tax", "multa", "fine", "imposta", "f24", "bollo", "iva", "impuesto", "tasa", "impot", "amende", "taxe", "steuer", "bussgeld", "gebuhr", "taxa"),
    )

    /**
     * Most likely category for the typed description, or null when nothing matches. The category
     * with the most matching tokens wins; ties go to the category whose keyword appears LAST.
     */
    fun detectCategory(description: String): String? {
        // Tokenizing once up front lets every category be scored against the same list. A blank or
        // punctuation-only description yields no tokens and returns null immediately.
        val tokens = tokenize(description)
        if (tokens.isEmpty()) return null
        // bestCount starts at 0 and bestLastMatch at -1, so the first category with any hit always
        // takes the lead.
        var bestId: String? = null
        var bestCount = 0
        var bestLastMatch = -1
        for ((id, patterns) in keywords) {
            var count = 0
            var lastMatch = -1
            // A token counts at most once per category, however many of that category's keywords
            // it hits, because any stops at the first match.
            for ((index, token) in tokens.withIndex()) {
                // Example: "pizza bar" scores 2 for food, since "pizz" matches "pizza" as a prefix
                // and the short "bar" equals the second token exactly. "barber" does not count for
                // food because a short keyword needs an exact match, but it does hit the beauty
                // keyword "barber".
                if (patterns.any { matches(token, it) }) {
                    count += 1
                    // Only the index of the latest matching token is kept, and it serves solely as
                    // the tie-breaker.
                    lastMatch = index
                }
            }
            // Both comparisons are strict, so a category with the same count and the same last
            // index never replaces one declared before it. Example: "taxi to airport" gives
            // transport 1 hit at index 0 and travel 1 hit at index 2, so travel wins.
            if (count > 0 && (count > bestCount || (count == bestCount && lastMatch > bestLastMatch))) {
                bestId = id
                bestCount = count
                bestLastMatch = lastMatch
            }
        }
        return bestId
    }

    /** Prefix matching with word-hood in mind: keywords of 4+ characters match any word
        starting with them ("compr" hits "comprato"), while SHORT keywords must equal the whole
        token. */
    private fun matches(token: String, keyword: String): Boolean =
        if (keyword.length <= 3) token == keyword else token.startsWith(keyword)

    /** Lowercased, accent-folded word tokens ("caffè" -> "caffe", "pingü" -> "pingu"). */
    private fun tokenize(s: String): List<String> {
        // NFD decomposition splits an accented letter into its base letter plus combining marks
        // (Unicode category Mn), and the replace drops those marks. What remains are plain letters
        // that can meet the unaccented keywords.
        val folded = Normalizer.normalize(s.lowercase().trim(), Normalizer.Form.NFD)
            .replace("\\p{Mn}+".toRegex(), "")
        // Splitting on runs of anything that is not a letter or digit keeps mixed tokens such as
        // "f24" whole. The filter drops the empty piece split produces when the text is empty or
        // starts with a separator, such as "-pizza".
        return folded.split("[^\\p{L}\\p{N}]+".toRegex()).filter { it.isNotBlank() }
    }
}
